package com.kt.openplatform.sdk.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * GridBagLayout 패널에 컴포넌트를 격자 위치로 배치하는 도우미
 */
public class GridBagDesigner {

	private Insets insets;

	/**
	 * @param hgap 셀 좌우 여백
	 * @param vgap 셀 상하 여백
	 */
	public GridBagDesigner(int hgap, int vgap) {
		insets = new Insets(vgap, hgap, vgap, hgap);
	}

	public void addComponent(Container panel, Component comp, int x, int y) {
		addComponent(panel, comp, x, y, 0.0, 0.0, GridBagConstraints.NONE);
	}

	public void addComponent(Container panel, Component comp, int x, int y, double weightx, double weighty) {
		addComponent(panel, comp, x, y, weightx, weighty, GridBagConstraints.HORIZONTAL);
	}

	private void addComponent(Container panel, Component comp, int x, int y, double weightx, double weighty, int fill) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.weightx = weightx;
		c.weighty = weighty;
		c.fill = fill;
		c.anchor = GridBagConstraints.WEST;
		c.insets = insets;
		panel.add(comp, c);
	}
}
