package br.jus.stf.stfoffice.client.uno.urlfilter;

import br.jus.stf.stfoffice.client.uno.UnoException;

import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.comp.beans.NoConnectionException;
import com.sun.star.comp.beans.OOoBean;
import com.sun.star.container.XIndexAccess;
import com.sun.star.container.XIndexContainer;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XLayoutManager;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.ui.XModuleUIConfigurationManagerSupplier;
import com.sun.star.ui.XUIConfigurationManager;
import com.sun.star.ui.XUIElement;
import com.sun.star.ui.XUIElementSettings;
import com.sun.star.uno.UnoRuntime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Classe de suporte ao filtro de URLs. Manipula o conjunto de barras de ferramentas (toolbars)
 * da barra de interface de usuário do OpenOffice.org e remove os botões de acordo com
 * as regras definidas no filtro de URLs. 
 */
public class ToolbarTool {
	
	private static final Log log = LogFactory.getLog(ToolbarTool.class);
	
	private final OOoBean bean;	
	private final OpenOfficeCommandURLFilter filter;
	private final XLayoutManager xLayoutManager;	
	private final XUIConfigurationManager uiCfgMgr;
	private final boolean defaultAccept;
	
	/**
	 * Cria e inicializa o gerente de URLs (ToolbarTool).
	 * @param bean - O OOoBean criado pela aplicação.
	 * @param filter - O OpenOfficeCommandURLFilter representando as URLs a 
	 * serem filtradas e aceitas no OpenOffice.org.
	 * @param defaultAccept - o valor a ser atribuído por padrão a uma URL,
	 * caso o filter não decida se ela deve ser aceita.
	 * @throws UnoException
	 */
	public ToolbarTool(OOoBean bean, OpenOfficeCommandURLFilter filter, boolean defaultAccept) 
	throws UnoException {
		try {
			this.bean = bean;
			this.filter = filter;
			this.defaultAccept = defaultAccept;
	
			XPropertySet xPropSet = (XPropertySet) UnoRuntime.queryInterface( 
					XPropertySet.class, bean.getFrame());
	
	
			xLayoutManager = (XLayoutManager) UnoRuntime.queryInterface( 
					XLayoutManager.class, xPropSet.getPropertyValue("LayoutManager"));		

			XModuleUIConfigurationManagerSupplier 
			cfgSup = (XModuleUIConfigurationManagerSupplier) UnoRuntime.queryInterface(  
					XModuleUIConfigurationManagerSupplier.class, 
					bean.getMultiServiceFactory().createInstance("com.sun.star.ui.ModuleUIConfigurationManagerSupplier"));

			uiCfgMgr = cfgSup.getUIConfigurationManager("com.sun.star.text.TextDocument");
		} 
		catch (NoConnectionException e) {
			throw new UnoException("Error in ToolbarTool", e);
		}
		catch(UnknownPropertyException e) {
			throw new UnoException("Error in ToolbarTool", e);
		}
		catch(WrappedTargetException e) {
			throw new UnoException("Error in ToolbarTool", e);
		}
		catch(com.sun.star.uno.Exception e) {
			throw new UnoException("Error in ToolbarTool", e);
		}
	}
	
	public void showMenuBar() {
		xLayoutManager.showElement("private:resource/menubar/menubar");			
	}

	public void hideMenuBar() {
		xLayoutManager.hideElement("private:resource/menubar/menubar");	
	}

	public void showBar(String barName) {
		xLayoutManager.showElement("private:resource/toolbar/" + barName);		
	}

	/**
	 * Oculta/remove todas as barras de ferramentas e também a barra de status do OpenOffice.org 
	 * @throws Exception
	 */
	public void hideAllToolBars()
	throws Exception {

		hideElement("private:resource/statusbar/statusbar");
		hideElement("private:resource/toolbar/alignmentbar");
		hideElement("private:resource/toolbar/arrowshapes");
		hideElement("private:resource/toolbar/basicshapes");
		hideElement("private:resource/toolbar/bezierobjectbar");
		hideElement("private:resource/toolbar/calloutshapes");
		hideElement("private:resource/toolbar/colorbar");
		hideElement("private:resource/toolbar/drawbar");
		hideElement("private:resource/toolbar/drawingobjectbar");
		hideElement("private:resource/toolbar/drawtextobjectbar");
		hideElement("private:resource/toolbar/extrusionobjectbar");
		hideElement("private:resource/toolbar/flowchartshapes");
		hideElement("private:resource/toolbar/fontworkobjectbar");
		hideElement("private:resource/toolbar/fontworkshapetype");
		hideElement("private:resource/toolbar/formcontrols");
		hideElement("private:resource/toolbar/formdesign");
		hideElement("private:resource/toolbar/formsfilterbar");
		hideElement("private:resource/toolbar/formsnavigationbar");
		hideElement("private:resource/toolbar/formtextobjectbar");
		hideElement("private:resource/toolbar/frameobjectbar");		
		hideElement("private:resource/toolbar/fullscreenbar");
		hideElement("private:resource/toolbar/graffilterbar");
		hideElement("private:resource/toolbar/graphicobjectbar");
		hideElement("private:resource/toolbar/insertbar");
		hideElement("private:resource/toolbar/insertobjectbar");
		hideElement("private:resource/toolbar/mediaobjectbar");
		hideElement("private:resource/toolbar/moreformcontrols");
		hideElement("private:resource/toolbar/numobjectbar");
		hideElement("private:resource/toolbar/oleobjectbar");
		hideElement("private:resource/toolbar/optimizetablebar");
		hideElement("private:resource/toolbar/previewobjectbar");
		hideElement("private:resource/toolbar/standardbar");
		hideElement("private:resource/toolbar/starshapes");
		hideElement("private:resource/toolbar/symbolshapes");
		hideElement("private:resource/toolbar/tableobjectbar");
		hideElement("private:resource/toolbar/textobjectbar");
		hideElement("private:resource/toolbar/toolbar");	
		hideElement("private:resource/toolbar/viewerbar");			

	}	

	/**
	 * Oculta um elemento da interface do OpenOffice.org a partir de uma URL.
	 * @param element - a URL cadastrada do elemento.
	 */
	public void hideElement(String element) {
		xLayoutManager.hideElement(element);
	}

	/**
	 * Oculta uma barra de ferramenta do OpenOffice.org a partir do seu nome.
	 * @param barName - o nome da barra a ser ocultada.
	 */
	public void hideBar( String barName) {
		xLayoutManager.hideElement("private:resource/toolbar/" + barName);	
	}
	
	/**
	 * Recupera as URLs.
	 * @return O mapeamento das URLs.
	 * @throws com.sun.star.uno.Exception
	 * @throws NoConnectionException
	 */
	private Map<String, Set<String>> getBarUrls() throws com.sun.star.uno.Exception, NoConnectionException {
		
		XFrame xFrame = bean.getFrame();
		XPropertySet xps = (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class, xFrame);
		XLayoutManager xLayoutManager = 
			(XLayoutManager)UnoRuntime.queryInterface(XLayoutManager.class, xps.getPropertyValue("LayoutManager"));

		Map<String, Set<String>> includedUrls = new HashMap<String, Set<String>>();
		 
		PropertyValue[][] pl = uiCfgMgr.getUIElementsInfo( com.sun.star.ui.UIElementType.TOOLBAR);
		for( int i=0; i < pl.length; i++) {
			PropertyValue[] ppl = pl[i];
			for( int n=0; n < ppl.length; n++ ){
				if( ppl[n].Name.equals( "ResourceURL")) {
					String resURL = (String)ppl[ n].Value;
					
					Set<String> includes = new HashSet<String>();
					
					XIndexAccess ia = (XIndexAccess)UnoRuntime.queryInterface(XIndexAccess.class, uiCfgMgr.getSettings( (String)ppl[ n].Value, true));
					int cc = ia.getCount();
					
					for( int j=0; j < cc; j++) {
						PropertyValue[] pv = (PropertyValue[])UnoRuntime.queryInterface(PropertyValue[].class, ia.getByIndex( j));
						
						for( int k= 0; k < pv.length; k++) {
							if( pv[ k].Name.equals( "CommandURL")) {
								String cmdURL = (String)pv[ k].Value;
								
								Boolean v = filter.include(cmdURL);
								if (v == null) {
									v = defaultAccept;
								}
								
								if (v) {
									includes.add(cmdURL);
								}
								
							 	break;
							}
						}
					}
					
					// A bar whose commands are all rejected is kept too, with an empty set, so that
					// filterToolBars removes all of its buttons.
					includedUrls.put(resURL, includes);
				}
	 		}
		}		
		return includedUrls;
	}
	
	/**
	 * Filtra as barras de ferramentas com base nas URLs que são filtradas a partir de 'filter'.
	 * Obtém cada barra pelo xLayoutManager e remove os botões cujas URLs não foram aceitas.
	 */
	public void filterToolBars() throws com.sun.star.uno.Exception, NoConnectionException {
		
		for (Map.Entry<String, Set<String>> e : getBarUrls().entrySet()) {
		
			String toolbarUrl = e.getKey();
			Set<String> urlFilterSet = e.getValue();
			XUIElement myToolbar = xLayoutManager.getElement(toolbarUrl);
	
			if (toolbarUrl == null) {
				continue;
			}
			
			XUIElementSettings myToolBarSettings = (XUIElementSettings) UnoRuntime.queryInterface(XUIElementSettings.class, myToolbar);
			if (myToolBarSettings == null) {
				continue;
			}
	
			XIndexContainer myToolBarSettingsContainer = (XIndexContainer) UnoRuntime.queryInterface(XIndexContainer.class, myToolBarSettings.getSettings(true));
	
			int c = myToolBarSettingsContainer.getCount();
			// percorre de trás para frente para que as remoções não desloquem os índices ainda não visitados
			for(int i= c - 1 ; i >= 0 ; --i ) {
				PropertyValue[] pv = (PropertyValue[])UnoRuntime.queryInterface(PropertyValue[].class, myToolBarSettingsContainer.getByIndex(i));
				for( int j= 0; j < pv.length; j++) {
					if( pv[j].Name.equals("CommandURL")) {
						if (!urlFilterSet.contains(pv[j].Value)) {
							myToolBarSettingsContainer.removeByIndex( i);
						}
					}
				}
			}
	
			XPropertySet xPropSet = (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class, myToolbar);
			xPropSet.setPropertyValue( "Persistent", new Boolean( false));
			myToolBarSettings.setSettings(myToolBarSettingsContainer);		
		}
	}
}
