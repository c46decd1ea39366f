package eltabex;

import java.awt.BorderLayout;
import java.util.Optional;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import thunderheadeng.gui.Application;

/** The EltaBex application: the model and the main window that shows it. */
public class EltaBex extends Application {
	private final PyroMod d_mediator = new PyroMod();
	private final JTree d_modelTree = new JTree(new DefaultMutableTreeNode(Intl.intl("Model")));
	private final JPanel d_view3D = new JPanel(new BorderLayout());

	private EltaBex() {
		super(new JFrame(Version.FULL_APP_NAME));
		JFrame frame = getMainFrame();
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setJMenuBar(createMenuBar());
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(d_modelTree), d_view3D);
		split.setDividerLocation(280);
		frame.getContentPane().add(split, BorderLayout.CENTER);
		frame.setSize(1200, 800);
	}

	private JMenuBar createMenuBar() {
		JMenu file = new JMenu(Intl.intl("File"));
		JMenuItem exit = new JMenuItem(Intl.intl("Exit"));
		exit.addActionListener(e -> System.exit(0));
		file.add(exit);
		JMenuBar bar = new JMenuBar();
		bar.add(file);
		return bar;
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			EltaBex app = new EltaBex();
			app.getMainFrame().setLocationRelativeTo(null);
			app.getMainFrame().setVisible(true);
		});
	}

	/** Creates the application with its window not shown (for tests and scripts), once. */
	public static void initSharedTestInstance() {
		if (getApp() == null)
			new EltaBex();
	}

	public static EltaBex getApp() {
		return (EltaBex) Application.getApp();
	}

	/** The running application, empty when there is none (headless use). */
	public static Optional<EltaBex> getAppOpt() {
		return Optional.ofNullable(getApp());
	}

	/** The model. */
	public PyroMod getMediator() {
		return d_mediator;
	}
}
