package jalralio.anfitrion;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;

import javax.persistence.Persistence;
import javax.swing.ActionMap;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.felix.framework.Felix;
import org.jdesktop.application.Application;
import org.osgi.framework.BundleContext;

import jalralio.searticulose.ArticulosActivator;
import jalralio.selemento.FxElement;
import jalralio.selemento.PanelElement;

/**
 * Ejemplo del host, que no es parte del plug-in: arranca Felix con el activador, toma el elemento,
 * le pasa la base de datos y lo muestra en una ventana con un botón por acción.
 */
public class Anfitrion {

	/**
	 * Arranca todo y devuelve el elemento cuando su pantalla JavaFX ya está construida. Las
	 * propiedades javax.persistence.* dadas cambian las de la unidad de persistencia.
	 */
	public static PanelElement iniciar(Map<Object, Object> propiedades) throws Exception {
		Map<String, Object> configuracion = new HashMap<>();
		// onFirstInit clears the Felix cache in the temp folder on the first start, so bundles
		// from earlier runs are not reused.
		configuracion.put("org.osgi.framework.storage", System.getProperty("java.io.tmpdir") + "/felix-estadisticas");
		configuracion.put("org.osgi.framework.storage.clean", "onFirstInit");
		// The activator runs inside the system bundle, so no bundle file has to be installed.
		configuracion.put("felix.systembundle.activators", List.of(new ArticulosActivator()));
		Felix felix = new Felix(configuracion);
		felix.start();
		BundleContext context = felix.getBundleContext();
		Map<String, Object> persistencia = new HashMap<>();
		// Only javax.persistence keys are passed on; main hands over all system properties.
		propiedades.forEach((clave, valor) -> {
			if (clave.toString().startsWith("javax.persistence")) {
				persistencia.put(clave.toString(), valor);
			}
		});
		CompletableFuture<PanelElement> listo = new CompletableFuture<>();
		// The window is built on the Swing thread; invokeAndWait throws if called from that
		// thread, so iniciar must be called from another one.
		SwingUtilities.invokeAndWait(() -> {
			PanelElement elemento = context.getService(context.getServiceReference(PanelElement.class));
			JFrame frame = new JFrame("Estadísticas de artículos");
			JToolBar barra = new JToolBar();
			ActionMap acciones = Application.getInstance().getContext().getActionMap(elemento);
			for (Object clave : acciones.keys()) {
				barra.add(acciones.get(clave));
			}
			frame.add(barra, BorderLayout.NORTH);
			frame.add(elemento, BorderLayout.CENTER);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(1200, 750);
			frame.setVisible(true);
			elemento.initEntityManagerFactory(Persistence.createEntityManagerFactory("estadisticas", persistencia));
			// constructorFX runs on the JavaFX thread, and the future completes only after it
			// returns.
			Platform.runLater(() -> {
				((FxElement) elemento).constructorFX();
				listo.complete(elemento);
			});
		});
		// Blocks until the JavaFX screen is built.
		return listo.get();
	}

	public static void main(String[] args) throws Exception {
		iniciar(System.getProperties());
	}
}
