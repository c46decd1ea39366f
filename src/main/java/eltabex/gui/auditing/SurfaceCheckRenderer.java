package eltabex.gui.auditing;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import eltabex.Intl;
import eltabex.domain.auditing.ModelCheck;
import eltabex.domain.auditing.SurfaceCheckDesc;

import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiLabel;

/** The fields of a surface check in the check editor: the kind of surface it looks for. */
class SurfaceCheckRenderer extends JPanel {
	private static final long serialVersionUID = 1L;

	private final guiComboBox<SurfaceCheckDesc.Kind> d_kind = new guiComboBox<>(SurfaceCheckDesc.Kind.values());

	SurfaceCheckRenderer() {
		super(new MigLayout("insets 0, gap 6", "[min!][]"));
		add(new guiLabel(Intl.intl("Surface Kind:")));
		add(d_kind);
	}

	/** Adds the fields to the editor, which they mark modified when changed. */
	void render(ModelCheckEditor editor) {
		editor.add(this, "span, growx, wrap");
		// Every call adds another listener, so this is meant for one call per editor.
		d_kind.addActionListener(e -> editor.setModified(true));
	}

	void init(ModelCheck mc) {
		// A check without a surface description shows the kind of a new SurfaceCheckDesc.
		d_kind.setSelectedItem((mc.getCheckDesc() instanceof SurfaceCheckDesc desc ? desc : new SurfaceCheckDesc()).kind());
	}

	/** Gives the check a surface check description of the kind chosen. */
	void updateCheck(ModelCheck mc) {
		mc.setCheckDesc(new SurfaceCheckDesc((SurfaceCheckDesc.Kind) d_kind.getSelectedItem()));
	}
}
