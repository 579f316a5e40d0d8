/*
 * OSGi bundle activator that passes the bundle context and PArticulosE to
 * LazyElement.registerService on start, and does nothing on stop.
 */
package jalralio.searticulose;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import jalralio.selemento.LazyElement;

public class ArticulosActivator implements BundleActivator{

	@Override
	public void start(BundleContext context) throws Exception {
		LazyElement.registerService(context, PArticulosE.class);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

}
