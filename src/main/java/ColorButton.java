/*
 * An AWT button labeled at construction that hands background colors straight to Button.
 */
import java.awt.Button;
import java.awt.Color;

public final class ColorButton extends Button {

	public ColorButton(String label) {
		super(label);
	}

	public final void setBackground(Color color) {
		super.setBackground(color);
	}
}
