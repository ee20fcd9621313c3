import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

/**
 *
 * ПРЕДНАЗНАЧЕНИЕ
 * <p>Элемент управления
 *
 */
public final class ControlGroup {
	/**
	 * Holds the parent container and the components of one group; the constructor only stores the
	 * parent.
	 */
	Container parent;
	boolean built = false;
	GridBagLayout layout;
	GridBagConstraints constraints;
	ColorButton okButton;
	ColorButton cancelButton;
	Label titleLabel;
	Label messageLabel;

	/**
	 * <br>Конструктор
	 *
	 * @param parent Контейнер
	 *
	 */
	public ControlGroup(Container parent) {
		this.parent = parent;
	}
}
