package jalralio.system;

/**
 * Moneda del sistema.
 */
public class CurrencySystem {

	/**
	 * El patrón de moneda de la propiedad de sistema jalralio.moneda.patron, o null.
	 */
	public static String getSimplePattern() {
		// null when the property is not set, so callers must handle it.
		return System.getProperty("jalralio.moneda.patron");
	}
}
