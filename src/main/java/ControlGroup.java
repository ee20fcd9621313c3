import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

/**
 *
 * Rôle
 * <p>Composants de la boîte de confirmation
 *
 */
public final class ControlGroup {
	/**
	 * Holds the parent container and the components of one group; the constructor only stores the
	 * parent.
	 */
	Container container;
	boolean built = false;
	GridBagLayout layout;
	GridBagConstraints constraints;
	ColorButton okButton;
	ColorButton cancelButton;
	Label firstLabel;
	Label secondLabel;

	/**
	 * <br>Constructeur
	 *
	 * @param parent Conteneur
	 *
	 */
	public ControlGroup(Container parent) {
		this.container = parent;
	}
}
