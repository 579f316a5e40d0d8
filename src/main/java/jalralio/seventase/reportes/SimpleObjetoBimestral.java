/*
 * A bimonthly report row that adds no fields to SimpleObjetoTiempo.
 */
package jalralio.seventase.reportes;

public class SimpleObjetoBimestral extends SimpleObjetoTiempo {

	public SimpleObjetoBimestral(String periodo, String nombre, double importe) {
		super(periodo, nombre, importe);
	}
}
