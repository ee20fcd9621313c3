/*
 * Holds a target AWT container and fields for the controls of a form, none of which are created by
 * the shown constructor. padLabel is a static helper that centres a label string by adding the
 * same number of spaces on each side, computed from pixel widths.
 */
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;

final public class FormPanel {
        Container container;
        /**
         * dirty starts false explicitly; built also starts false by default.
         */
        boolean dirty=false;
        boolean built;

        GridBagLayout gridBag;
        GridBagConstraints constraints;
        List optionList;
        TextArea descriptionArea;
        Label titleLabel;
        Label versionLabel;
        ColorButton registrationButton;
        ColorButton saveButton;
        ColorButton newButton;
        ColorButton deleteButton;
        ColorButton cancelButton;
        ColorButton scheduleButton;
        ChoiceField kindChoice;
        ChoiceField dayChoice;
        ChoiceField monthChoice;
        ChoiceField yearChoice;
        ChoiceField reminderChoice;
        ChoiceField hourChoice;
        ChoiceField minuteChoice;
        ColorButton modifyButton;
        TextField nameField;
        ColorButton removeImageButton;
        ColorButton chooseImageButton;
        ColorButton closeButton;
        ColorButton searchButton;
        Checkbox enabledBox;
        ColorButton preferencesButton;
        ColorButton historyButton;
        Checkbox imageBesideBox;
        Checkbox allowPastBox;
        Checkbox resetToTodayBox;
        TextField periodCountField;
        ChoiceField periodUnitChoice;


  /**
   * Only stores the container; every control field remains null here.
   */
  public FormPanel(Container  c) {
    container=c;
  }


        /**
         * The pad count is (containerWidth - stringWidth) / (charWidth * 4) with integer division.
         * For example, 300, 100 and 5 give 200 / 20 = 10 spaces on each side. A negative or small
         * difference gives 0, so s is returned unchanged. A charWidth of 0 throws
         * ArithmeticException, and a null s throws NullPointerException at the copy.
         */
        static String padLabel(String s, int stringWidth, int containerWidth, int charWidth) {
                String result = new String(s);
                for (int i=0; i < (containerWidth-stringWidth) / (charWidth*4); i++) {
                    result = new StringBuffer(" ").append(result).toString();
                }
                for (int i=0; i <(containerWidth-stringWidth) / (charWidth*4); i++) {
                    result = result + " ";
                }
                return result;
        }

}
