/*
 * Lays out one settings row in a GridBagLayout container: it advances the caller's shared
 * constraints to the next gridy, puts a disabled text field holding the row value at gridx 1, then
 * adds two buttons labeled via Messages.get. The constraints are changed in place, so rows are
 * built in order with one object.
 */
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;

final class SettingsRow {
	String directory;
	TextField valueField;
	String valueText;
	ColorButton firstButton;
	ColorButton secondButton;
	Label caption;
	Frame owner;
	String fileFilter;
	boolean hasSecondButton;

	public SettingsRow(Window container, Frame frame, 
			String directory, String rowValue, 
			GridBagLayout layout, GridBagConstraints gbc,
			String[] templateTexts, String[] fixedButtonTexts,
			String[] optionalButtonTexts, String fileFilter,
			boolean showOptionalButton) {

		this.directory = new String(directory);
		valueText = new String(rowValue);
		owner = frame;
		this.fileFilter = new String(fileFilter);
		hasSecondButton = true; // the second button is always created

		// Start a new row
		gbc.gridx = 0; gbc.gridy++; gbc.gridwidth = 1;

		// Second column: the current value (shown, not editable)
		gbc.gridx = 1; gbc.gridwidth = 1;
		valueField = new TextField(valueText);
		layout.setConstraints(valueField, gbc);
		container.add(valueField);
		valueField.enable(false);

		// Third column: button(s)
		firstButton = new ColorButton(Messages.get(fixedButtonTexts));
		// First button lands at gridx 2, directly right of the value field; the second follows at
		// 3.
		gbc.gridx++; gbc.gridwidth = 1;
		layout.setConstraints(firstButton, gbc);
		container.add(firstButton);

		if (hasSecondButton) {
			secondButton = new ColorButton(Messages.get(optionalButtonTexts));
			gbc.gridx++;
			layout.setConstraints(secondButton, gbc);
			container.add(secondButton);
		}
	}

}
