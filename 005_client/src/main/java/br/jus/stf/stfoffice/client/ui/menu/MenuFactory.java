/*
 * Builds the SWT menu bar for a document tab from the live office menu bar. getMenu reads the
 * frame's menubar through UNO into a JAXB MenuType tree and marshals it to a DOM Document. It then
 * runs the bundled base XSLT with the exclusion list, then each plugin stylesheet from
 * MenuTransformations on the previous result, writing every stage to a temp file. The final
 * document is unmarshalled into MenuElement objects and handed to Menu.createSWTMenu. The stages
 * must run in this order, since each consumes the Document the previous one produced, and checked
 * failures surface as PluginMenuException.
 */
package br.jus.stf.stfoffice.client.ui.menu;

import br.jus.stf.stfoffice.client.ui.DocumentTabController;
import br.jus.stf.stfoffice.client.ui.menu.model.ItemType;
import br.jus.stf.stfoffice.client.ui.menu.model.MenuType;
import br.jus.stf.stfoffice.client.ui.menu.model.ObjectFactory;
import br.jus.stf.stfoffice.client.ui.menu.model.SeparatorType;
import br.jus.stf.stfoffice.client.ui.menu.model.SubMenuType;

import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.comp.beans.NoConnectionException;
import com.sun.star.comp.beans.OOoBean;
import com.sun.star.container.NoSuchElementException;
import com.sun.star.container.XIndexAccess;
import com.sun.star.container.XIndexContainer;
import com.sun.star.container.XNameAccess;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XLayoutManager;
import com.sun.star.frame.XModuleManager;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.ui.XUIElement;
import com.sun.star.ui.XUIElementSettings;
import com.sun.star.uno.AnyConverter;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

/**
 * Fabrica de menus
 * 
 */
public class MenuFactory {
    
    private static final Log log = LogFactory.getLog(MenuFactory.class);

    /**
     * Classpath resource holding the base stylesheet, loaded through the class loader in getMenu.
     */
    private static final String BASE_MENU_TRANSFORM_PATH = "base-menu-transform.xml";
    
    /**
     * Supplies the plugin stylesheet streams; getMenu fetches a fresh array on each call and
     * closes each stream after applying it.
     */
    private final MenuTransformations menuTransformations;

    /**
     * The assert only checks when assertions are enabled; otherwise a null source fails later,
     * inside getMenu.
     */
    public MenuFactory(MenuTransformations menuTransformations) {
        assert menuTransformations != null;
        this.menuTransformations = menuTransformations;
    }

    /**
     * Cria a estrutura de menu para o controle de documento passado.
     * 
     * @throws PluginMenuException
     *             ocorreu uma exceção ao criar o menu
     */
    public SWTMenuData getMenu(DocumentTabController tabController) throws PluginMenuException {
        // Converts each stage's checked exception into PluginMenuException, so callers deal with a
        // single type.
        try {
            final long startTime0 = System.currentTimeMillis();
            // startTime marks the start of the current stage. It is only reset inside the
            // info-enabled blocks, which are also the only places it is read. startTime0 stays
            // fixed for the total.
            long startTime = startTime0;
            if (log.isInfoEnabled()) {
                log.info("getMenu: starting.");
            }
            // The base menu comes from the office frame currently showing the tab's document, so
            // it reflects that document's module.
            Document baseMenuDoc = getBaseMenu(tabController.getBean());
            // The document from each stage is written to a new temp file, so the effect of each
            // step can be compared while the application runs; the files go at its exit.
            File baseMenuTemp = File.createTempFile("base-menu", ".xml");
            baseMenuTemp.deleteOnExit();
            dumpXML(baseMenuDoc, baseMenuTemp.getCanonicalPath());
            
            // The plugin streams are fetched before the base transform runs, and only consumed
            // after it.
            InputStream[] tis = menuTransformations.getInputStreams();
            if (log.isInfoEnabled()) {
                log.info("getMenu: transform input streams retrievied in " + (System.currentTimeMillis() - startTime)
                        + " ms");
                startTime = System.currentTimeMillis();
            }
            
            // doc is replaced by each stage's output. Earlier Documents stay untouched, because
            // every transform writes into a new Document.
            Document doc = baseMenuDoc;
            // The base transform drops the items of the commands that the client keeps for itself.
            InputStream excluidos = MenuFactory.class.getClassLoader().getResourceAsStream(DocumentTabController.URL_EXCLUDE_FILE);
            InputStream baseTransform = MenuFactory.class.getClassLoader().getResourceAsStream(BASE_MENU_TRANSFORM_PATH);
            try {
                // The whole exclusion file is read as UTF-8 text and passed as the stylesheet
                // parameter. Both streams are closed in the finally block whether or not the
                // transform succeeds.
                doc = applyFilter(doc, baseTransform, IOUtils.toString(excluidos, "UTF-8"));
            } finally {
                IOUtils.closeQuietly(excluidos);
                IOUtils.closeQuietly(baseTransform);
            }
            File afterFirstFilter = File.createTempFile("after-first-filter-menu", ".xml");
            afterFirstFilter.deleteOnExit();
            dumpXML(doc, afterFirstFilter.getCanonicalPath());
            if (log.isInfoEnabled()) {
                log.info("getMenu: base transform applied in " + (System.currentTimeMillis() - startTime) + " ms");
                startTime = System.currentTimeMillis();
            }
            // Stylesheets run in array order, each on the previous output, so a later one sees the
            // earlier ones' changes. With two streams, for example, the chain is base, then 0,
            // then 1, and the temp files are named after-filter-0 and after-filter-1.
            for (int i = 0; i < tis.length; i++) {
                File afterFilterX = File.createTempFile("after-filter-" + i + "-menu", ".xml");
                afterFilterX.deleteOnExit();
                try {
                    // Plugin stages pass null, so they receive no excluidos parameter.
                    doc = applyFilter(doc, tis[i], null);
                } finally {
                    IOUtils.closeQuietly(tis[i]);
                }
                dumpXML(doc, afterFilterX.getCanonicalPath());
            }
            if (log.isInfoEnabled()) {
                log.info("getMenu: plugin transformers applied in " + (System.currentTimeMillis() - startTime) + " ms");
                startTime = System.currentTimeMillis();
            }
            
            // The fully transformed document must still match the MenuType schema, or parsing
            // fails with MenuParseException.
            Menu m = parseMenu(doc);
            if (log.isInfoEnabled()) {
                log.info("getMenu: resulting xml parsed in " + (System.currentTimeMillis() - startTime) + " ms");
                startTime = System.currentTimeMillis();
            }
            // Style 0 leaves SWT.BAR as the only style bit that createSWTMenu applies.
            SWTMenuData menuData = m.createSWTMenu(tabController, 0);
            if (log.isInfoEnabled()) {
                log.info("getMenu: swtMenu created in " + (System.currentTimeMillis() - startTime) + " ms");
                // The total is measured from startTime0, so it includes the temp-file dumps as
                // well as every stage.
                log.info("getMenu: finished in " + (System.currentTimeMillis() - startTime0));
            }
            return menuData;
            
        } catch (MenuParseException e) {
            throw new PluginMenuException("Erro durante o parse do Menu", e);
        } catch (MenuFilterException e) {
            throw new PluginMenuException("Erro durante a transformaÃ§Ã£o do menu base", e);
        } catch (IOException e) {
            throw new PluginMenuException("Erro durante a transformaÃ§Ã£o do menu base", e);
        } catch (BaseMenuException e) {
            throw new PluginMenuException("Erro durante a transformaÃ§Ã£o do menu base", e);
        } catch (XMLDumpException e) {
            throw new PluginMenuException("Erro durante a transformaÃ§Ã£o do menu base", e);
        }
    }
    

    /**
     * newTransformer without a stylesheet copies the document unchanged, here indented and without
     * an XML declaration. The output overwrites the file at path, and any exception, I/O included,
     * becomes XMLDumpException.
     */
    private static void dumpXML(Document doc, String path) throws XMLDumpException {
        try {
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer t = tf.newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.setOutputProperty(OutputKeys.METHOD, "xml");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            Writer w = new BufferedWriter(new FileWriter(path));
            t.transform(new DOMSource(doc), new StreamResult(w));
            IOUtils.closeQuietly(w);
        } catch (Exception e) {
            throw new XMLDumpException("Erro durante extraÃ§Ã£o de menu do OpenOffice", e);
        }
    }

    /**
     * Retorna o Documento XML correspondente ao menu base da aplicaÃ§Ã£o
     * 
     * @throws BaseMenuException
     */
    private Document getBaseMenu(OOoBean ooBean) throws BaseMenuException {
        // Marshals the office menu tree into a fresh empty DOM Document, so the XSLT stages can
        // read it as a DOMSource.
        try {
            MenuType baseMenu = createMenuFromOffice(ooBean);
            JAXBContext jc = JAXBContext.newInstance(MenuType.class);
            Marshaller m = jc.createMarshaller();
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            m.marshal(baseMenu, doc);
            return doc;
        } catch (JAXBException e) {
            throw new BaseMenuException("Erro durante extraÃ§Ã£o de menu do OpenOffice", e);
        } catch (ParserConfigurationException e) {
            throw new BaseMenuException("Erro durante extraÃ§Ã£o de menu do OpenOffice", e);
        }
    }

    /**
     * Compiles the stylesheet from the stream on every call. Because DOMResult is created without
     * a node, the transformer creates a new Document, which the cast on return relies on. When
     * given, excluidos is the stylesheet's parameter of that name.
     */
    private Document applyFilter(Document doc, InputStream is, String excluidos) throws MenuFilterException {
        DOMSource source = new DOMSource(doc);
        StreamSource stylesource = new StreamSource(is);
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer;
        try {
            transformer = factory.newTransformer(stylesource);
        } catch (TransformerConfigurationException e) {
            throw new MenuFilterException("Erro ao criar stylesheet", e);
        }
        // Only the base stage in getMenu passes a value.
        if (excluidos != null) {
            transformer.setParameter("excluidos", excluidos);
        }
        DOMResult result = new DOMResult();
        if (log.isTraceEnabled()) {
            log.trace("applyFilter: transformer = " + transformer);
        }
        try {
            transformer.transform(source, result);
        } catch (TransformerException e) {
            throw new MenuFilterException("Erro ao aplicar stylesheet", e);
        }
        return (Document) result.getNode();
    }

    /**
     * Unmarshals the DOM back into MenuType and converts the top-level mixed list in document
     * order. A new JAXBContext is created on each call.
     */
    private Menu parseMenu(Document doc) throws MenuParseException {
        try {
            JAXBContext jc = JAXBContext.newInstance(MenuType.class);
            Unmarshaller um = jc.createUnmarshaller();
            MenuType mt = (MenuType) um.unmarshal(doc);
            List<?> itens = mt.getItemOrSeparatorOrSubMenu();
            List<MenuElement> els = new LinkedList<MenuElement>();
            for (Object o : itens) {
                els.add(parseElement(o));
            }
            return new Menu(els);
        } catch (JAXBException e) {
            throw new MenuParseException("Erro durante o parse do menu", e);
        }
    }

    /**
     * Recursive converter from JAXB nodes to MenuElements. Items keep the URL, label and small
     * label from the XML. A submenu is built with (label, children), so its small label equals its
     * label. Children are converted depth-first and in order. Any object of another class stops
     * the whole parse with MenuParseException naming that class.
     */
    private MenuElement parseElement(Object o) throws MenuParseException {
        if (o instanceof ItemType) {
            ItemType i = (ItemType) o;
            return new MenuItem(i.getUrl(), i.getLabel(), i.getSmallLabel());
        } else if (o instanceof SubMenuType) {
            SubMenuType i = (SubMenuType) o;
            List<?> itens = i.getItemOrSeparatorOrSubMenu();
            List<MenuElement> els = new LinkedList<MenuElement>();
            for (Object oo : itens) {
                els.add(parseElement(oo));
            }
            return new MenuSubMenu(i.getLabel(), els);
        } else if (o instanceof SeparatorType) {
            return new MenuSeparator();
        } else {
            throw new MenuParseException("Objecto nÃ£o esperado: classe = " + o.getClass().getName());
        }
    }
    

    /**
     * Indexes a UNO property array by name. If a name repeats, the later value wins; an empty
     * array gives an empty map.
     */
    private static Map<String, Object> propertiesToMap(PropertyValue[] props) {
        Map<String, Object> m = new HashMap<String, Object>(props.length);
        for (int i = 0; i < props.length; i++) {
            m.put(props[i].Name, props[i].Value);
        }
        return m;
    }

    /**
     * Recursively copies one level of the office menu container into JAXB objects and returns them
     * in index order. udc is the per-module command description table used to find labels for
     * entries that lack one.
     */
    private List<Object> createMenuFromOffice(XIndexContainer menu, XNameAccess udc, ObjectFactory factory)
            throws BaseMenuException {
        List<Object> result = new LinkedList<Object>();
        try {
            for (int i = 0; i < menu.getCount(); i++) {
                Map<String, Object> props = propertiesToMap((PropertyValue[]) AnyConverter
                        .toObject(PropertyValue[].class, menu.getByIndex(i)));
                String commandURL;
                // An empty CommandURL counts as absent, the same as a missing one.
                if (props.containsKey("CommandURL") && !props.get("CommandURL").equals("")) {
                    commandURL = (String) props.get("CommandURL");
                } else {
                    commandURL = null;
                }
                String label;
                // The label is chosen in this order. An entry with Label "~Open" uses it directly.
                // An entry with an empty Label and a command URL takes the Label of that command
                // from udc. An entry with neither ends up with a null label.
                if (props.containsKey("Label") && !props.get("Label").equals("")) {
                    label = (String) props.get("Label");
                } else if (commandURL != null) {
                    label = (String) propertiesToMap((PropertyValue[]) udc.getByName((String) props.get("CommandURL")))
                            .get("Label");
                } else {
                    label = null;
                }
                XIndexAccess subMenuAccess;
                // A submenu is detected only through the ItemDescriptorContainer property. If that
                // container does not support XIndexContainer, queryInterface returns null and the
                // entry is treated as a plain item.
                if (props.containsKey("ItemDescriptorContainer")) {
                    subMenuAccess = (XIndexAccess) AnyConverter.toObject(XIndexAccess.class,
                            props.get("ItemDescriptorContainer"));
                } else {
                    subMenuAccess = null;
                }
                XIndexContainer subMenuContainer;
                if (subMenuAccess != null) {
                    subMenuContainer = (XIndexContainer) UnoRuntime.queryInterface(XIndexContainer.class, subMenuAccess);
                } else {
                    subMenuContainer = null;
                }
                // The label decides first. Any entry without a label becomes a separator, even one
                // that has a child container. A labelled entry without a container becomes an
                // item, possibly with a null URL. A labelled entry with a container becomes a
                // submenu filled by recursion.
                if (label == null) {
                    result.add(factory.createSeparatorType());
                } else if (subMenuContainer == null) {
                    ItemType it = factory.createItemType();
                    // Every '~' is removed, so "~File" becomes "File".
                    it.setLabel(label.replace("~", ""));
                    it.setUrl(commandURL);
                    result.add(it);
                } else {
                    SubMenuType sm = factory.createSubMenuType();
                    sm.setLabel(label.replace("~", ""));
                    sm.getItemOrSeparatorOrSubMenu().addAll(createMenuFromOffice(subMenuContainer, udc, factory));
                    result.add(sm);
                }
            }
            return result;
        } catch (com.sun.star.lang.IllegalArgumentException e) {
            throw new BaseMenuException("Erro durante a extraÃ§Ã£o de extrutura de menu do Open Office", e);
        } catch (com.sun.star.lang.IndexOutOfBoundsException e) {
            throw new BaseMenuException("Erro durante a extraÃ§Ã£o de extrutura de menu do Open Office", e);
        } catch (WrappedTargetException e) {
            throw new BaseMenuException("Erro durante a extraÃ§Ã£o de extrutura de menu do Open Office", e);
        } catch (NoSuchElementException e) {
            throw new BaseMenuException("Erro durante a extraÃ§Ã£o de extrutura de menu do Open Office", e);
        }
    }

    /**
     * Builds the top-level MenuType for the bean's current frame. It gets the frame's
     * LayoutManager through its property set, takes the menubar UI element's settings as an index
     * container, and sets up the command-description table for the frame's module. It then
     * delegates the recursive copy to the container overload.
     */
    private MenuType createMenuFromOffice(OOoBean ooBean) throws BaseMenuException {
        try {
            ObjectFactory factory = new ObjectFactory();
            XFrame frame = ooBean.getDocument().getCurrentController().getFrame();
            XPropertySet propSet = (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class, frame);
            XLayoutManager xLayoutManager = (XLayoutManager) UnoRuntime.queryInterface(XLayoutManager.class,
                    propSet.getPropertyValue("LayoutManager"));
            // This resource URL names the frame's main menu bar.
            XUIElement myMenubar = xLayoutManager.getElement("private:resource/menubar/menubar");
            XUIElementSettings myMenuBarSettings = (XUIElementSettings) UnoRuntime.queryInterface(
                    XUIElementSettings.class, myMenubar);
            XIndexContainer myMenuBarSettingsContainer = (XIndexContainer) UnoRuntime.queryInterface(
                    XIndexContainer.class, myMenuBarSettings.getSettings(true));
            XComponentContext ctx = ooBean.getOOoConnection().getComponentContext();
            XMultiComponentFactory sm = ctx.getServiceManager();
            XModuleManager mm = (XModuleManager) UnoRuntime.queryInterface(XModuleManager.class,
                    sm.createInstanceWithContext("com.sun.star.frame.ModuleManager", ctx));
            // The module identifier of the frame selects which command descriptions apply to it.
            String mid = mm.identify(frame);
            XNameAccess udc = (XNameAccess) UnoRuntime.queryInterface(XNameAccess.class,
                    sm.createInstanceWithContext("com.sun.star.frame.UICommandDescription", ctx));
            // udc is narrowed from the table of all modules to this module's commands. This must
            // happen before the recursion, because labels are looked up by command URL within it.
            udc = (XNameAccess) UnoRuntime.queryInterface(XNameAccess.class, udc.getByName(mid));
            MenuType menu = factory.createMenuType();
            menu.getItemOrSeparatorOrSubMenu().addAll(createMenuFromOffice(myMenuBarSettingsContainer, udc, factory));
            return menu;
        } catch (NoConnectionException e) {
            throw new BaseMenuException("Erro durante a extraÃ§Ã£o de extrutura de menu do Open Office", e);
        } catch (UnknownPropertyException e) {
            throw new BaseMenuException("Erro durante a extraÃ§Ã£o de extrutura de menu do Open Office", e);
        } catch (WrappedTargetException e) {
            throw new BaseMenuException("Erro durante a extraÃ§Ã£o de extrutura de menu do Open Office", e);
        } catch (com.sun.star.uno.Exception e) {
            throw new BaseMenuException("Erro durante a extraÃ§Ã£o de extrutura de menu do Open Office", e);
        }
    }

}
