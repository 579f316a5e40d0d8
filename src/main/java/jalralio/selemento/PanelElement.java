package jalralio.selemento;

import javax.persistence.EntityManagerFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel de un elemento del ERP; el host lo pone en su ventana y le pasa la base de datos.
 */
public abstract class PanelElement extends JPanel {

	/**
	 * La ventana en la que está el panel, o null si aún no está en una.
	 */
	public JFrame getMainFrame() {
		// getAncestorOfClass gives null when there is no JFrame above the panel. That happens
		// before the panel is added, or when it sits in a dialog.
		return (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
	}

	public abstract PanelElement getElement();

	public abstract void initEntityManagerFactory(EntityManagerFactory emf);

	public abstract void buscar();

	public abstract void limpiar();

	public abstract void configurar();

	public abstract void recuperarFocus();

	public abstract void onSelected();
}
