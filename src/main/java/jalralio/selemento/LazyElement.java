package jalralio.selemento;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;

/**
 * Registra un elemento como servicio OSGi que se crea solo cuando el host lo pide por primera vez.
 */
public class LazyElement implements ServiceFactory<PanelElement> {

	/**
	 * Needs a no-argument constructor, because getService creates it by reflection.
	 */
	private final Class<? extends PanelElement> clase;
	/**
	 * Created on the first getService call and then shared with every bundle that asks.
	 */
	private PanelElement elemento;

	private LazyElement(Class<? extends PanelElement> clase) {
		this.clase = clase;
	}

	/**
	 * Registra la clase del elemento bajo el tipo PanelElement.
	 */
	public static ServiceRegistration<?> registerService(BundleContext context, Class<? extends PanelElement> clase) {
		// Registering a ServiceFactory makes the framework call getService on demand, so the
		// element is not created at registration.
		return context.registerService(PanelElement.class.getName(), new LazyElement(clase), null);
	}

	/**
	 * synchronized so that two bundles asking at once still get the same single instance. If the
	 * constructor fails, elemento stays null and the next request tries again.
	 */
	@Override
	public synchronized PanelElement getService(Bundle bundle, ServiceRegistration<PanelElement> registration) {
		if (elemento == null) {
			try {
				elemento = clase.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException ex) {
				throw new IllegalStateException("No se pudo crear el elemento " + clase.getName(), ex);
			}
		}
		return elemento;
	}

	/**
	 * Does nothing, so the instance is kept for later requests even when no bundle holds it.
	 */
	@Override
	public void ungetService(Bundle bundle, ServiceRegistration<PanelElement> registration, PanelElement service) {
	}
}
