package com.kt.openplatform.sdk.ui;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * API 테스터 화면: 위에 API 선택과 입력(TopPanel), 아래에 호출 결과
 */
public class MainPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	TopPanel topPanel;
	JTextArea resultArea = new JTextArea();

	public MainPanel() {
		super(new BorderLayout());
		topPanel = new TopPanel(this);
		resultArea.setEditable(false);
		resultArea.setLineWrap(true);

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, new JScrollPane(resultArea));
		split.setResizeWeight(0.7);
		add(split);
	}

	public void setResult(String result) {
		resultArea.setText(result);
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("Open API Tester");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.getContentPane().add(new MainPanel());
				frame.setSize(800, 600);
				frame.setVisible(true);
			}
		});
	}
}
