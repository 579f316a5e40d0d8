package jalralio.seventase.fx;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Aviso en Swing para las plataformas donde JavaFX no corre.
 */
public class FXNotSupportedHelper {

	/**
	 * Adds the notice to the panel's existing children. revalidate makes the layout include the
	 * new label.
	 */
	public static void setNotSupporte(JPanel panel) {
		panel.add(new JLabel("Esta estadística necesita JavaFX, que no está soportado en esta plataforma.", SwingConstants.CENTER));
		panel.revalidate();
	}
}
