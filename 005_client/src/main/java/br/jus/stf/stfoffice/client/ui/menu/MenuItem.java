package br.jus.stf.stfoffice.client.ui.menu;

/**
 * Leaf menu entry. Nothing checks the values, so any of them may be null.
 */
public class MenuItem extends MenuElement{
    private final String commandURI;
    private final String label;
    private final String smallLabel;


    public MenuItem(String commandURI,String label,String smallLabel){
        super(MenuElement.ITEM);
        this.commandURI=commandURI;
        this.label = label;
        this.smallLabel = smallLabel;
    }
    
    /**
     * smallLabel defaults to the full label.
     */
    public MenuItem(String commandURI,String label) {
        this(commandURI,label,label);
    }
    
    /**
     * Extrai a uri de comando do item de menu
     */
    public String getCommandURI() {
        return this.commandURI;
    }

    /**
     * Extrai o label do item de menu, presentÃ¡vel ao usuÃ¡rio
     */
    public String getLabel(){
        return this.label;
    }
    
    /**
     * Extrai o label menor do item de menu, presentÃ¡vel ao usuÃ¡rio
     */
    public String getSmallLabel(){
        return this.smallLabel;
    }

    @Override
    public <T> T accept(MenuElementVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
