/*
 * A quarterly report row that adds no fields to SimpleObjetoTiempo.
 */
package jalralio.seventase.reportes;

public class SimpleObjetoTrimestral extends SimpleObjetoTiempo {

	public SimpleObjetoTrimestral(String periodo, String nombre, double importe) {
		super(periodo, nombre, importe);
	}
}
