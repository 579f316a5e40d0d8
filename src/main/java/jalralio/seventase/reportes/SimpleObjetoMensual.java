/*
 * A monthly report row that adds no fields to SimpleObjetoTiempo.
 */
package jalralio.seventase.reportes;

public class SimpleObjetoMensual extends SimpleObjetoTiempo {

	public SimpleObjetoMensual(String periodo, String nombre, double importe) {
		super(periodo, nombre, importe);
	}
}
