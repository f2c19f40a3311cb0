/*
 * An action whose process step ignores the bean and does nothing.
 */
package com.quanorix.xiaonei.sunfarm;

import net.sf.ezmorph.bean.MorphDynaBean;

public class DefaultAction extends AbstractAction {


	@Override
	public void process(MorphDynaBean bean) {
	}

}
