/*
 * Wraps JButton so that each of its five constructors passes its arguments straight to the
 * matching JButton constructor and then applies one shared border. The border is an etched,
 * lowered outline around a two-pixel empty inset. Because the border is an instance field, it is
 * built before any constructor body runs, so setBorder can use it right after super.
 */
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

//##################################################################################################
//CLASS MPBUTTON
//##################################################################################################

public class MPButton extends JButton {
	private static final long serialVersionUID = 1L;

	//############################################################
    //Parameters
    

    //Borders
    Border BUTTONBORDER = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), BorderFactory.createEmptyBorder(2,2,2,2));

    //############################################################
    //Konstruktor(en)
    
    public MPButton() {
        super();
        setBorder(BUTTONBORDER);
    }

    public MPButton(String text) {
        super(text);
        setBorder(BUTTONBORDER);
    }

    public MPButton(Action a) {
        super(a);
        setBorder(BUTTONBORDER);
    }

    public MPButton(Icon icon) {
        super(icon);
        setBorder(BUTTONBORDER);
    }

    public MPButton(String text, Icon icon) {
        super(text, icon);
        setBorder(BUTTONBORDER);
    }
}
