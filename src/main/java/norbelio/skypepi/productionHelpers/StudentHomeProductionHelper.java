/*
 * Prepares a student home view by recording the alternate-language settings and whether the
 * signed-on user is a parent. The parent flag comes from the IS_PARENT session attribute, with
 * false as the default. isParent and getAltLang return null until preFetch has run.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import norbelio.misc.JspHelper;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;

public class StudentHomeProductionHelper extends WbdProductionHelper{

	private AltLang altLang;
	private Boolean isParent;
	

	public StudentHomeProductionHelper(Properties prop) {
		super(prop);
	}
	
	@Override
	public XData preFetch(UimData ud) throws Exception {
		// The parent ID defaults to "0" when the session holds none.
		String parentId = WebUtil.getAttributes(((JspHelper)ud).getRequest(), 
				DataBlockUtil.SESSION_VARIABLE.SIGN_ON_PARENT, "0");
		setAltLang(WebUtil.getAltLang(ud));
		checkParentChildRelations(ud,parentId);
		return null;
	}

	public AltLang getAltLang() {
		return altLang;
	}

	public void setAltLang(AltLang altLang) {
		this.altLang = altLang;
	}
	
	private void checkParentChildRelations(UimData ud, String parentId){
		HttpServletRequest req = ((JspHelper)ud).getRequest();
		// A boxed Boolean that falls back to false when the session has no IS_PARENT value.
		Boolean isParent = WebUtil.getAttributes(req, DataBlockUtil.SESSION_VARIABLE.IS_PARENT, false);
		setParent(isParent);
	}

	public void setParent(Boolean isParent) {
		this.isParent = isParent;
	}
	public Boolean isParent(){
		return isParent;
	}
}
