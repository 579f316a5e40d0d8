package jalralio.selemento;

import javafx.scene.Scene;

/**
 * Elemento cuya pantalla es JavaFX; el host llama constructorFX en el hilo de JavaFX.
 */
public interface FxElement {

	/**
	 * Runs on the JavaFX thread, so it may create and change JavaFX nodes.
	 */
	void constructorFX();

	Scene getScene();
}
