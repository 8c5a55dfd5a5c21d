/*
 * Builds a Swing panel where the user picks an API group, then an API in it, types a value for
 * each input parameter, and sends the call. init loads the groups through a handler, fills both
 * combo boxes and wires listeners: a new group reloads the API list and rebuilds the fields, and a
 * new API rebuilds the fields. resetArgsPanel keeps argsMap, keyed by parameter name, in step with
 * the fields shown. actionPerformed reads those fields, calls the handler and passes the result
 * text to the MainPanel.
 */
package com.kt.openplatform.sdk.ui;

import com.kt.openplatform.sdk.KTOpenApiHandler;
import com.kt.openplatform.sdk.KTOpenApiLoader.KTOpenApi;
import com.kt.openplatform.sdk.KTOpenApiLoader.KTOpenApiGroup;
import com.kt.openplatform.sdk.KTOpenApiLoader.KTOpenApiParam;
import com.kt.openplatform.sdk.util.Utils;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class TopPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 6890512967626144215L;
	
	/**
	 * Lays out the parameter rows, with the label in column 0 and the field in column 1.
	 */
	GridBagDesigner designer = new GridBagDesigner(10, 2);
	MainPanel mp = null;
	
	JPanel apiListPanel = new JPanel();
	JComboBox groupListCombo = new JComboBox();
	JComboBox apiListCombo = new JComboBox();
	JButton btnCall = new JButton("호출");
	
	/**
	 * Maps group id to group, loaded once in init and read by the group listener.
	 */
	HashMap<String, KTOpenApiGroup> groupList = null;
	KTOpenApiHandler handler = null;
	JPanel argsPanel = new JPanel();
	
	/**
	 * Maps parameter name to its text field; rebuilt by resetArgsPanel and read by
	 * actionPerformed.
	 */
	Hashtable<String, JTextField> argsMap = new Hashtable<String, JTextField>();
	
	
	public TopPanel(MainPanel mp) {
		super();
		this.mp = mp;
		init();
	}
	
	private void init() {
		handler = KTOpenApiHandler.createHandler("YOUR_PF_ID", "YOUR_PR_ID");
		groupList = handler.getApiLoader().getApiGroupList();
		
		Collection<KTOpenApiGroup> groups = groupList.values();
		Vector<KTOpenApiGroup> gl = new Vector<KTOpenApiGroup>(groups);
		
		DefaultComboBoxModel dcbo = new DefaultComboBoxModel(gl);
		groupListCombo.setModel(dcbo);

		groupListCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange()==ItemEvent.SELECTED) {
					// The selected group's id is looked up again in groupList to get its API map.
					String groupId = ((KTOpenApiGroup)groupListCombo.getSelectedItem()).getId();
					Collection<KTOpenApi> apiList = groupList.get(groupId).getApiList().values();
	
					Vector<KTOpenApi> v = new Vector<KTOpenApi>();
					v.addAll(apiList);
					DefaultComboBoxModel model = new DefaultComboBoxModel(v);
					apiListCombo.setModel(model);
					// Called here directly so the fields follow the first API of the new list.
					resetArgsPanel();
				}
			}
		});
		// The model was set before the listener existed, so the API list for the initially
		// selected group is filled by hand here.
		String groupId = ((KTOpenApiGroup)groupListCombo.getSelectedItem()).getId();

		Collection<KTOpenApi> grpCollList = (groupList.get(groupId)).getApiList().values();
		Vector<KTOpenApi> v = new Vector<KTOpenApi>(grpCollList);
		DefaultComboBoxModel model = new DefaultComboBoxModel(v);
		apiListCombo.setModel(model);

		setLayout(new BorderLayout());
		apiListPanel.add(new JLabel("Group"));
		apiListPanel.add(groupListCombo);
		apiListPanel.add(new JLabel("    APIs"));
		apiListPanel.add(apiListCombo);
		apiListPanel.add(new JLabel("  "));
		apiListPanel.add(btnCall);
		
		btnCall.addActionListener(this);
		
		apiListCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange()==ItemEvent.SELECTED) {
					resetArgsPanel();
				}
			}
		});
		
		argsPanel.setLayout(new GridBagLayout());
		
		add(apiListPanel, BorderLayout.NORTH);
		JScrollPane sp = new JScrollPane();
		sp.getViewport().add(argsPanel);
		sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add(sp);
		
		// Builds the fields for the API selected at start.
		resetArgsPanel();
	}
	
	/**
	 * Discards all fields and creates one row per input parameter of the selected API, so an API
	 * must be selected when this runs.
	 */
	private void resetArgsPanel() {
		KTOpenApi apiInfo = (KTOpenApi)apiListCombo.getSelectedItem();

		argsPanel.removeAll();
		argsMap.clear();

		List<KTOpenApiParam> paramList = apiInfo.getInParams();
		for(int i=0; i<paramList.size(); i++) {   
			KTOpenApiParam pInfo = paramList.get(i);
			JTextField tf = new JTextField();
			if(pInfo.getDesc() != null) {
				tf.setToolTipText(pInfo.getDesc());
			}
			argsMap.put(pInfo.getName(), tf);
			designer.addComponent(argsPanel, new JLabel(pInfo.getName()), 0, i);
			designer.addComponent(argsPanel, tf, 1, i, 1.0, 1.0);			
		}
		
		// Seconds since the epoch, shared by the timestamp field and the signature so the two
		// match.
		int timestamp = (int) (System.currentTimeMillis() / 1000);
		// Only parameters the API declares have fields, so absent names return null and are
		// skipped below.
		JTextField apiKeyField = argsMap.get("api_key"); 				
		JTextField timestampField = argsMap.get("api_timestamp");    
		JTextField apiSignatureField = argsMap.get("api_signature");
				
		if(apiKeyField != null) {
			// The key field is filled with the API's id.
			apiKeyField.setText(apiInfo.getId());
		}
		if(timestampField != null) { 
			timestampField.setText(String.valueOf(timestamp));
		}
		if(apiSignatureField != null) {
			// The MD5 hex of the timestamp followed by the API id; for timestamp 100 and id X the
			// hashed text is "100X".
			apiSignatureField.setText(Utils.getMD5HexString(String.valueOf(timestamp)+apiInfo.getId()));
		}
				
		// Needed after removeAll and the added rows so the panel lays out and paints the new
		// fields.
		revalidate();
		repaint();
	}

	/**
	 * Every input parameter has a field because argsMap was built from the same parameter list.
	 * The values are sent as typed, so a timestamp or signature filled earlier is reused
	 * unchanged.
	 */
	public void actionPerformed(ActionEvent e) {

		KTOpenApi apiInfo = (KTOpenApi)apiListCombo.getSelectedItem();
		List<KTOpenApiParam> paramList = apiInfo.getInParams();

		HashMap<String, String> inputValues = new HashMap<String, String>();
		for(KTOpenApiParam p : paramList) {    
			inputValues.put(p.getName(), argsMap.get(p.getName()).getText());
		} 
		
		HashMap<String, String> xauth_params = new HashMap<String, String>();
		// A separate map passed alongside the inputs, holding only an auth_comment text.
		xauth_params.put("auth_comment", "KT에서 제공하는 Open API 서비스를 호출하기 위해서 인증이 필요합니다.");
		HashMap<?,?> r;
		
		r = handler.call(apiInfo.getId(), inputValues, xauth_params, false);
		
		
		System.out.println("RESULT==>"+r);
		// The handler's result map is shown in the MainPanel as its string form.
		mp.setResult(r.toString());
	}
}
