/*
 * Reads the API specification XML for one SDK version, found through the sdk.xml.location setting,
 * and turns it into in-memory lookup tables. load parses the document once and builds the OAuth
 * and OEE settings objects from their sections. It fills the group and API maps from n1:api_group
 * elements and the type map from n1:type elements. It then links each type to its base type and
 * each API to its input and output types by id. The getters only read what load stored, and a
 * logger must be set before load is called.
 */
package com.kt.openplatform.sdk;

import com.kt.openplatform.sdk.util.SdkLogger;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import opcxml.Resource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p> Class Name   : KTOpenApiLoader</p>
 * <p> Description  : Open API 리스트를 포함하는 XML 문서를 파싱하여 리스트함 </p>
 */
public class KTOpenApiLoader implements Serializable {

	private static final long serialVersionUID = -1091340935828092696L;

	/**
	 * Set to true only after every step of a load has finished; the catch block sets it back to
	 * false.
	 */
	private boolean m_bLoaded = false;
	private String m_sdkVersion = "";
	private String m_xmlPath = "";

	private KTOpenApiOee m_oeeInfo;
	private KTOpenApiOauth m_oauthInfo;

	/**
	 * Maps group id to group in document order; it stays null until a load reaches the API
	 * section.
	 */
	private HashMap<String, KTOpenApiGroup> m_apiGroups;
	private HashMap<String, KTOpenApiType> m_types;
	private HashMap<String, KTOpenApi> m_apis;
	protected SdkLogger logger;
	
	/**
	 * <p> Method Name : setLogger</p>
	 * <p> Description : 로거설정 </p>
	 * @param logger 로거객체
	 */
	public void setLogger(SdkLogger logger) {
		this.logger= logger;
	}
	/**
	 * <p> Class Name   : KTOpenApiLoader</p>
	 * <p> Description  : KTOpenApiLoader Constructor </p>
	 */
	public KTOpenApiLoader() {
		initVars();
	}

	/**
	 * <p> Method Name : initVars</p>
	 * <p> Description : 클래스내부변수 초기화</p> 
	 */
	private void initVars() {
		m_xmlPath = "";
		m_sdkVersion = "";
		m_bLoaded = false; 
	}

	/**
	* <p> Method Name : isLoaded</p>
	* <p> Description : Open API 정보가 읽혀졌는지 여부를 리턴함 </p> 
	* @return 성공이면 true, 아니면 false
	 */
	public boolean isLoaded() {
		return m_bLoaded;
	}

	/**
	 * <p> Method Name : load</p>
	 * <p> Description : Open API 정보를 담고 있는 XML 파일
	 * 을 읽어 들여 파싱한다. <br/>
	 * XML 파일의 경로는 설정의 sdk.xml.location 값(classpath 또는 URL)이다. </p> 
	 * @param sdkVersion  SDK 버전
	 * @return 성공여부
	 */
	public boolean load(String sdkVersion) {

		// The bundle and key lookups run before the try block, so a missing openplatform-sdk
		// bundle or sdk.xml.location key throws out of load instead of returning false.
		ResourceBundle bundle = ResourceBundle.getBundle("openplatform-sdk");
		String path = bundle.getString("sdk.xml.location");
		int i=0;

		m_sdkVersion = sdkVersion;

		// 경로+파일명으로 설정
		String fileName = "KTApiSpec_" + sdkVersion + ".xml";
		// This call also runs outside the try, so setLogger must have been called first or load
		// throws.
		logger.debug(">>>" + fileName);
		// For example, path "http://host/conf" and version "2" give "http://host/conf/KTApiSpec_2.xml":
		// a URL takes "/" whatever the system's file separator.
		m_xmlPath = path + "/" + fileName;
		
		URL url = null;
		try {
			// The literal "classpath" resolves the file name relative to the package of
			// opcxml.Resource. If it is not found, url is null and the load returns false.
			if( path.equals("classpath") ){
				url = Resource.class.getResource(fileName);
			}else{
				logger.debug("URL???");
				url = new URL(m_xmlPath); 
			}
			logger.debug( url.toString() );

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringElementContentWhitespace(true);
			// 외부 엔티티 참조를 허용하지 않음
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Entity references are kept as reference nodes in the tree instead of being replaced
			// by their text.
			factory.setExpandEntityReferences(false);

			Document document = null;
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(url.openStream(), "utf-8");

			logger.debug(document.toString());  

			Element eRoot = document.getDocumentElement();

			// OAuth 인증정보
			Element oauth_element = (Element) eRoot.getElementsByTagName("n1:oauth").item(0); 
			// OEE 정보 
			Element oee_element = (Element) eRoot.getElementsByTagName("n1:oee").item(0); 

			// The factory is not made namespace-aware, so tag names are matched literally with
			// their n1: prefix. A section that is absent gives a null item(0), which makes the
			// constructor throw; the catch then turns that into a false result.
			m_oauthInfo = new KTOpenApiOauth(oauth_element);
			m_oeeInfo = new KTOpenApiOee(oee_element);

			// API Groups
			Element apis_element = (Element) eRoot.getElementsByTagName("n1:apis").item(0);
			// getElementsByTagName searches all descendants, not only direct children.
			NodeList groups_nodeList = apis_element.getElementsByTagName("n1:api_group");
			m_apiGroups = new LinkedHashMap<String, KTOpenApiGroup>(groups_nodeList.getLength()); 
			m_apis = new HashMap<String, KTOpenApi>();

			for (i = 0; i < groups_nodeList.getLength(); i++) {
				Element group_element = (Element) groups_nodeList.item(i);
				KTOpenApiGroup ktOpenApiGroup = new KTOpenApiGroup(group_element);
				// If two groups hold the same API id, the later group's entry replaces the earlier
				// one in m_apis, while each group keeps its own entry.
				m_apis.putAll(ktOpenApiGroup.getApiList());
				m_apiGroups.put(ktOpenApiGroup.getId(), ktOpenApiGroup);
			}

			// Type Information
			Element types_element = (Element) eRoot.getElementsByTagName("n1:types").item(0);
			NodeList type_nodeList = types_element.getElementsByTagName("n1:type");
			m_types = new LinkedHashMap<String, KTOpenApiType>(type_nodeList.getLength()); 

			for (i = 0; i < type_nodeList.getLength(); i++) {
				Element type_element = (Element) type_nodeList.item(i);
				KTOpenApiType ktOpenApiType = new KTOpenApiType(type_element);
				m_types.put(ktOpenApiType.getId(), ktOpenApiType);
			}

			// 연관관계 설정
			Iterator<KTOpenApiType> typeIter = m_types.values().iterator();
			while (typeIter.hasNext()) {
				KTOpenApiType type = typeIter.next(); 

				// An absent base attribute reads as an empty string, so only types that name a
				// base get linked. Linking runs after every type is built, so a base may appear
				// later in the file than the type that uses it. A base id with no matching type
				// leaves the link null.
				if (type.getBase().length() > 0 && type.getBaseType() == null) {
					type.setBaseType( m_types.get(type.getBase()) );
				}
			}

			// API에 Input/Output Type Map 설정
			Iterator<KTOpenApi> iter = m_apis.values().iterator();
			while (iter.hasNext()) {
				KTOpenApi api = iter.next();

				// An empty or unknown type_ref gives null here, and the API's param getters then
				// return null.
				api.setInputType( m_types.get(api.getInputTypeRef()));
				api.setOutputType( m_types.get(api.getOutputTypeRef()));
			}

			m_bLoaded = true;
			return true;

		} catch (Exception e) {
			logger.debug("Exception ::::" + e.getMessage());
			// An earlier load's maps may already be replaced in part.
			m_bLoaded = false;
			return false;
		}

	}

	public String getVersion() {
		return m_sdkVersion;
	}

	public KTOpenApiOee getOeeInfo() {
		return m_oeeInfo;
	}

	public KTOpenApiOauth getOauthInfo() {
		return m_oauthInfo;
	}


	public HashMap<String, KTOpenApiGroup> getApiGroupList(){
		return m_apiGroups;
	}

	/**
	 * This needs a prior load that reached the API section, because m_apiGroups is null before
	 * that.
	 */
	public KTOpenApiGroup getApiGroup(String group_id) {
		return m_apiGroups.get(group_id);  
	}

	public HashMap<String, KTOpenApi> getGroupApiList(String group_id) {
		KTOpenApiGroup grp = m_apiGroups.get(group_id);
		if (grp == null)
			return null;  

		return grp.getApiList();
	}

	public KTOpenApi getApiInfo(String group_id, String api_id) {
		KTOpenApiGroup grp = m_apiGroups.get(group_id);

		if (grp == null)
			return null;  

		return grp.getApiInfo(api_id);
	}

	/**
	 * Looks across all groups at once and returns null while the API map has not been built.
	 */
	public KTOpenApi getApiInfo(String api_id) {
		if (m_apis == null)
			return null;

		return m_apis.get(api_id);
	}

	public Map<String, KTOpenApi> getApiList() {
		return m_apis;
	} 

	/**
	 * As a non-static inner class, each instance holds a reference to the loader that created it.
	 * Outside this class it is created as loader.new KTOpenApiParam(element), and it is serialized
	 * together with that loader.
	 */
	public class KTOpenApiParam implements Serializable {

		private static final long serialVersionUID = 4269560145832155212L;
		String m_name;
		String m_type;
		String m_desc;
		public KTOpenApiParam(Element element) {

			// A missing attribute reads as an empty string, not null.
			m_name = element.getAttribute("name");
			m_type = element.getAttribute("type");
			m_desc = element.getAttribute("desc");
		}
		
		public String getName() {
			return m_name;
		}
		
		public String getType() {
			return m_type;
		}
		
		public String getDesc() {
			return m_desc;
		}
	}

	public class KTOpenApiType implements Serializable {

		private static final long serialVersionUID = 1122934067383389992L;

		String m_id = "";
		String m_base = "";
		ArrayList<KTOpenApiParam> m_params;
		KTOpenApiType m_base_type;

		public KTOpenApiType(Element element) {

			m_id = element.getAttribute("id");
			m_base = element.getAttribute("base");

			// Also matches n1:param elements nested deeper inside this type element.
			NodeList param_nodeList = element.getElementsByTagName("n1:param");
			m_params = new ArrayList<KTOpenApiParam>(param_nodeList.getLength());

			for (int i = 0; i < param_nodeList.getLength(); i++) {
				Element param_element = (Element) param_nodeList.item(i);
				KTOpenApiParam newParam = new KTOpenApiParam(param_element);
				m_params.add(newParam);
			}

		}

		public String getId() {
			return m_id;
		}

		public String getBase() {
			return m_base;
		}

		public KTOpenApiType getBaseType() {
			return m_base_type;
		}

		public void setBaseType(KTOpenApiType ktOpenApiType) {
			m_base_type = ktOpenApiType;
		}

		/**
		 * For example, if type B has base A, A has param x and B has param y, then getParams(true)
		 * on B returns a new list [x, y]. With false, or with no linked base, it returns B's own
		 * [y].
		 */
		public ArrayList<KTOpenApiParam> getParams(boolean bIncludeBase) {

			if (bIncludeBase && m_base_type != null) {
				ArrayList<KTOpenApiParam> both = new ArrayList<KTOpenApiParam>();
				// Only the base's own params are taken. For a chain C based on B based on A, C
				// gets B's and C's params but not A's.
				both.addAll(m_base_type.getParams(false));
				both.addAll( m_params );
				return both;
			}

			// This is the stored list itself, so a caller that changes it changes the type.
			return m_params;
		}

	}

	public class KTOpenApi implements Serializable {

		private static final long serialVersionUID = 2873331952897223770L;

		String m_name = "";
		String m_group_id = "";
		String m_id = "";
		String m_type = "";
		String m_is_pay = "";
		String m_oauth_required = "";

		String m_rest_uri = "";
		String m_http_method = "";

		String m_input_type_ref = "";
		String m_output_type_ref = "";
		KTOpenApiType m_input_type = null;
		KTOpenApiType m_output_type = null;

		public KTOpenApi(Element element,String groupId) {

			m_group_id = groupId;
			m_id = element.getAttribute("id");
			m_name = element.getAttribute("name");

			// An API with no id attribute is keyed by its name instead.
			if( m_id.length() <= 0 )
				m_id = m_name;

			m_type = element.getAttribute("type");
			m_is_pay = element.getAttribute("is_pay");
			m_oauth_required = element.getAttribute("oauth_required");

			Element rest_uri_element = (Element) element.getElementsByTagName("n1:rest_uri").item(0); 
			m_http_method = rest_uri_element.getAttribute("method");
			// The URI is the value of the element's first child node, so an empty n1:rest_uri
			// element throws here.
			m_rest_uri = rest_uri_element.getFirstChild().getNodeValue();

			// A missing n1:input or n1:output element throws; load catches that and returns false.
			m_input_type_ref = ((Element) element.getElementsByTagName("n1:input").item(0)).getAttribute("type_ref");
			m_output_type_ref = ((Element) element.getElementsByTagName("n1:output").item(0)).getAttribute("type_ref");
		}

		public String getId() {
			return m_id;
		}

		public String getName() {
			return m_name;
		}

		public String getType() {
			return m_type;
		}

		public String getRestUri() {
			return m_rest_uri;
		}

		public String getHttpMethod() {
			return m_http_method;
		}

		public String getInputTypeRef() {
			return m_input_type_ref;
		}

		public String getOutputTypeRef() {
			return m_output_type_ref;
		}

		public KTOpenApiType getInputType() {
			return m_input_type;
		}

		public KTOpenApiType getOutputType() {
			return m_output_type;
		}

		/**
		 * Any value other than the exact string "false" counts as paid, including an empty or
		 * absent is_pay attribute.
		 */
		public boolean isPay() {
			return (!m_is_pay.equals("false"));
		}

		/**
		 * "idPay" makes both isPay and isIdPay return true.
		 */
		public boolean isIdPay() {
			return (m_is_pay.equals("idPay"));
		}

		/**
		 * As with isPay, an absent oauth_required attribute means OAuth is required.
		 */
		public boolean isRequiredOauth() {
			return (!m_oauth_required.equals("false"));
		}

		public void setInputType(KTOpenApiType ktOpenApiType) {
			m_input_type = ktOpenApiType;
		}

		public void setOutputType(KTOpenApiType ktOpenApiType) {
			m_output_type = ktOpenApiType;
		}

		/**
		 * When bIncludeBase is true and a base type is linked, the base's params come first; the
		 * no-argument form below always passes false.
		 */
		public ArrayList<KTOpenApiParam> getInParams(boolean bIncludeBase) {
			if (m_input_type != null)
				return m_input_type.getParams(bIncludeBase);
			else
				return null;
		}

		public ArrayList<KTOpenApiParam> getOutParams(boolean bIncludeBase) {
			if (m_output_type != null)
				return m_output_type.getParams(bIncludeBase);
			else
				return null;
		}

		public ArrayList<KTOpenApiParam> getInParams() {
			if (m_input_type != null)
				return m_input_type.getParams(false);
			else
				return null;
		}

		public ArrayList<KTOpenApiParam> getOutParams() {
			if (m_output_type != null)
				return m_output_type.getParams(false);
			else
				return null;
		}

		@Override
		public String toString() {
			return m_id + ":" + m_rest_uri;
		}

	}

	public class KTOpenApiGroup implements Serializable {

		private static final long serialVersionUID = -4287818937736093161L;
		String m_name = "";
		String m_id = "";
		String m_desc = "";
		String m_context_name = "";

		HashMap<String, KTOpenApi> m_apis;

		public KTOpenApiGroup(Element element) {

			m_id = element.getAttribute("id");
			m_name = element.getAttribute("name");
			m_desc = element.getAttribute("desc");
			m_context_name = element.getAttribute("context_name");

			NodeList api_nodeList = element.getElementsByTagName("n1:api");
			// Insertion order follows the document. A repeated API id in one group keeps the
			// position of its first entry but the value of its last.
			m_apis = new LinkedHashMap<String, KTOpenApi>(api_nodeList.getLength());

			for (int i = 0; i < api_nodeList.getLength(); i++) {
				Element api_element = (Element) api_nodeList.item(i);
				KTOpenApi newApi = new KTOpenApi(api_element,m_id);
				m_apis.put(newApi.getId(), newApi);
			}

		}

		public String getId() {
			return m_id;
		}

		public String getName() {
			return m_name;
		}
		public String getContextName(){
			return m_context_name;
		}

		public String getDesc() {
			return m_desc;
		}

		public HashMap<String, KTOpenApi> getApis() {
			// Returns the same map object as getApiList.
			return getApiList();
		}

		public HashMap<String, KTOpenApi> getApiList() {
			return m_apis;
		}

		public KTOpenApi getApiInfo(String api_id) {
			return m_apis.get(api_id);
		}

		@Override
		public String toString() {
			return m_name;
		}

	}

	public class KTOpenApiOauth implements Serializable {

		private static final long serialVersionUID = -5802013996484655464L;

		private String m_version = "";
		private String m_signature_method = "";
		private String m_oauth_root = "";
		private String m_request_token_url = "";
		private String m_authorize_url = "";
		private String m_access_token_url = "";

		public KTOpenApiOauth(Element element) {
			m_version = element.getAttribute("version");

			// Each value is the first child node's value of the first matching element, so a
			// missing or empty element throws and the load fails.
			m_signature_method = ((Element) element.getElementsByTagName("n1:signature_method").item(0)).getFirstChild().getNodeValue();
			m_oauth_root = ((Element) element.getElementsByTagName("n1:oauth_root").item(0)).getFirstChild().getNodeValue();
			m_request_token_url = ((Element) element.getElementsByTagName("n1:request_token_url").item(0)).getFirstChild().getNodeValue();
			m_authorize_url = ((Element) element.getElementsByTagName("n1:authorize_url").item(0)).getFirstChild().getNodeValue();
			m_access_token_url = ((Element) element.getElementsByTagName("n1:access_token_url").item(0)).getFirstChild().getNodeValue();
		}

		public String getVersion() {
			return m_version;
		}

		public String getSignatureMethod() {
			return m_signature_method;
		}

		public String getOauthRoot() {
			return m_oauth_root;
		}

		public String getRequestTokenUrl() {
			return m_request_token_url;
		}

		public String getAuthorizeUrl() {
			return m_authorize_url;
		}

		public String getAccessTokenUrl() {
			return m_access_token_url;
		}
	}

	public class KTOpenApiOee implements Serializable {

		private static final long serialVersionUID = -6960556629776367619L;

		String m_host = "";
		String m_port = "";
		String m_ssl_port = "";
		String m_api_root = "";
		String m_authz_method = "";

		public KTOpenApiOee(Element element) {
			// The ports are kept as text and are not checked or parsed into numbers.
			m_host = ((Element) element.getElementsByTagName("n1:host").item(0)).getFirstChild().getNodeValue();
			m_port = ((Element) element.getElementsByTagName("n1:port").item(0)).getFirstChild().getNodeValue();
			m_ssl_port = ((Element) element.getElementsByTagName("n1:ssl_port").item(0)).getFirstChild().getNodeValue();
			m_api_root = ((Element) element.getElementsByTagName("n1:api_root").item(0)).getFirstChild().getNodeValue();
			m_authz_method = ((Element) element.getElementsByTagName("n1:authz_method").item(0)).getFirstChild().getNodeValue();
		}

		public String getHost() {
			return m_host;
		}

		public String getPort() {
			return m_port;
		}

		public String getSslPort() {
			return m_ssl_port;
		}

		public String getApiRoot() {
			return m_api_root;
		}

		public String getAuthzMethod() {
			return m_authz_method;
		}

	}



}
