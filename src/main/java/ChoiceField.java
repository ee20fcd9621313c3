/*
 * Drop-down choice whose select call does nothing when the requested index is already the selected
 * one.
 */
import java.awt.Choice;

final class ChoiceField extends Choice {
    public ChoiceField() {
    }
    public final void select(int index) {
        if (getSelectedIndex() != index) 
            super.select(index);
    }
}
