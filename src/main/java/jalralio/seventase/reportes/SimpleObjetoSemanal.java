/*
 * A weekly report row that adds no fields to SimpleObjetoTiempo.
 */
package jalralio.seventase.reportes;

public class SimpleObjetoSemanal extends SimpleObjetoTiempo {

	public SimpleObjetoSemanal(String periodo, String nombre, double importe) {
		super(periodo, nombre, importe);
	}
}
