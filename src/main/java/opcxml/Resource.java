package opcxml;

/**
 * <p> Class Name   : Resource</p>
 * <p> Description  : API 명세 XML(KTApiSpec_버전.xml)이 놓인 패키지를 가리키는 클래스 </p>
 */
public class Resource {
}
