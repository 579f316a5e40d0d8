package jalralio.sutil.fx.css;

import javafx.application.Platform;

/**
 * Prepara el entorno de JavaFX dentro de Swing.
 */
public class JavaFXCssUtil {

	/**
	 * JavaFX sigue vivo aunque se cierre la última escena, pues la ventana es de Swing.
	 */
	public static void checkEnvironment() {
		// Without this, closing the last JavaFX window would end the JavaFX thread for good.
		Platform.setImplicitExit(false);
	}
}
