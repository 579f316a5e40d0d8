/*
 * A half-year report row that adds no fields to SimpleObjetoTiempo.
 */
package jalralio.seventase.reportes;

public class SimpleObjetoSemestral extends SimpleObjetoTiempo {

	public SimpleObjetoSemestral(String periodo, String nombre, double importe) {
		super(periodo, nombre, importe);
	}
}
