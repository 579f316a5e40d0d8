/*
 * Shows inventory purchase and sale statistics in a JavaFX scene embedded in a Swing panel, and
 * turns the loaded figures into Excel files and Jasper prints. The constructor prepares the
 * statistics controller and the JFXPanel. constructorFX then builds the number pattern, the
 * InterfazArticulos view, both report builders and the scene, and links the view's generar
 * property to buscar. buscar runs a GlassPaneWorker whose background method reads the selected
 * inventory, mode and date range from the view, queries EstadisticaController, fills the view's
 * data, dataName, dataTime or dataTimeName lists, and then calls procesar. getExcel, getPrint,
 * isEmpty and limpiar later read or clear those same lists, choosing among them by the current
 * inventory and mode selections, so constructorFX must have completed before any of them is used.
 */
package jalralio.searticulose;

import static jalralio.sutil.fx.util.Enumerators.Inventario.INVENTARIO_COMPRA;
import static jalralio.sutil.fx.util.Enumerators.Inventario.INVENTARIO_VENTA;
import static jalralio.sutil.fx.util.Enumerators.Inventario.INVENTARIO_VENTACOMPRA;
import static jalralio.sutil.fx.util.Enumerators.Modo.HORAS;

import com.sun.javafx.PlatformUtil;

import java.awt.BorderLayout;
import java.io.File;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.paint.Color;

import javax.persistence.EntityManagerFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.sf.jasperreports.engine.JasperPrint;

import org.jdesktop.application.Action;

import jalralio.searticulose.fx.InterfazArticulos;
import jalralio.selemento.FxElement;
import jalralio.selemento.PanelElement;
import jalralio.seventase.fx.FXNotSupportedHelper;
import jalralio.seventase.reportes.ExcelBuilder;
import jalralio.seventase.reportes.InterfazFX;
import jalralio.seventase.reportes.ObjetoBuilder;
import jalralio.seventase.reportes.PDFBuilder;
import jalralio.seventase.reportes.ReportBuilder;
import jalralio.seventase.reportes.SimpleObjetoBimestral;
import jalralio.seventase.reportes.SimpleObjetoMensual;
import jalralio.seventase.reportes.SimpleObjetoSemanal;
import jalralio.seventase.reportes.SimpleObjetoSemestral;
import jalralio.seventase.reportes.SimpleObjetoTrimestral;
import jalralio.smodulos.controller.EstadisticaController;
import jalralio.smodulos.controller.EstadisticaController.Data;
import jalralio.smodulos.controller.EstadisticaController.DataName;
import jalralio.smodulos.controller.EstadisticaController.DataNameTime;
import jalralio.smodulos.controller.EstadisticaController.DataTime;
import jalralio.sutil.com.GlassPaneWorker;
import jalralio.sutil.fx.chart.ChartEngine;
import jalralio.sutil.fx.css.JavaFXCssUtil;
import jalralio.sutil.fx.util.Enumerators.Inventario;
import jalralio.sutil.fx.util.Enumerators.Modo;
import jalralio.system.CurrencySystem;

/**
 * NO HEREDAR DIRECTAMENTE DE JPANEL
 *
 */
public class PArticulosE extends PanelElement implements FxElement, ReportBuilder {

    /**
     * Source of every query in this class, and of the company name, pattern prefix and logo that
     * the reports use; created in the constructor and given its EntityManagerFactory through
     * initEntityManagerFactory.
     */
    EstadisticaController estadisticaController;
    /**
     * Swing host for the JavaFX scene; it is created in the constructor but added to this panel
     * only by constructorFX.
     */
    JFXPanel panelFX;
    /**
     * Flag shared with the view; constructorFX attaches a change listener that calls buscar each
     * time its value flips.
     */
    SimpleBooleanProperty generarProperty = new SimpleBooleanProperty(false);
    Scene scene;
    /**
     * Holds the selections, the date range and the data lists that the worker fills and the report
     * methods read; it stays null until constructorFX succeeds.
     */
    InterfazArticulos interfaz;
    ExcelBuilder excelBuilder;
    PDFBuilder pdfBuilder;
    /**
     * DecimalFormat pattern shared by the view and both builders; it is null before constructorFX
     * runs.
     */
    String pattern;
    /**
     * Read only in constructorFX, so it must be set before that call to decide whether
     * CurrencySystem's simple pattern replaces the controller-based one.
     */
    public boolean currency = true;
    /**
     * Worker of the last search; buscar replaces it once isDone reports true, and otherwise reuses
     * it or skips the request.
     */
    GlassPaneWorker worker;

    public PArticulosE() {
        // initComponents runs first so the BorderLayout is in place before constructorFX adds
        // panelFX.
        initComponents();
        // Creating a JFXPanel also starts the JavaFX runtime, which the Platform.runLater calls in
        // this class depend on.
        try {
            estadisticaController = new EstadisticaController();
            panelFX = new JFXPanel();
            JavaFXCssUtil.checkEnvironment();

        } catch (Exception ex) {

            // The error is only printed; the panel is still built, and the fields after the
            // failing step stay null.
            System.out.println("Estadisticas > SEArticulosE > Constructor: " + ex.getMessage());
        }
    }

    @Override
    public void constructorFX() {
        // Before Windows Vista the FX view is replaced by the helper's notice and the method
        // returns early, so interfaz, scene, pattern and both builders stay null.
        if (PlatformUtil.isWindows() && !PlatformUtil.isWinVistaOrLater()) {
            FXNotSupportedHelper.setNotSupporte(this);
            return;
        }
        // With the BorderLayout from initComponents, add without a constraint places panelFX in
        // the center, so it fills the panel.
        add(panelFX);
        try {
            // Default pattern: the controller's prefix, a space, then grouping and two decimals. A
            // prefix of "$" gives "$ #,##0.00", which formats 1234.5 as "$ 1,234.50" when the
            // grouping symbol is a comma.
            pattern = estadisticaController.getPattern() + " #,##0.00";

            // When currency is true and CurrencySystem offers a non-empty simple pattern, that
            // pattern is used whole; it replaces the prefix-based default instead of extending it.
            if (currency && CurrencySystem.getSimplePattern() != null && !CurrencySystem.getSimplePattern().isEmpty()) {
                pattern = CurrencySystem.getSimplePattern();
                System.out.println("Pattern: " + pattern);
            }
            String nombreEmpresa = estadisticaController.getNombreEmpresa();
            // The same pattern string feeds the view's DecimalFormat and both builders, so the
            // chart, the table, the Excel output and the PDF output share one number format.
            interfaz = new InterfazArticulos(generarProperty, new DecimalFormat(pattern), getMainFrame());
            excelBuilder = new ExcelBuilder(nombreEmpresa, (byte) 6, pattern);
            pdfBuilder = new PDFBuilder(nombreEmpresa, (byte) 6, pattern);
            scene = new Scene(interfaz, Color.WHITE);
            panelFX.setScene(scene);

            // A change listener fires only when the new value differs from the old one, so each
            // search request must flip the property; assigning the value it already holds starts
            // nothing. buscar runs on whichever thread changes the property.
            generarProperty.addListener((ObservableValue<? extends Boolean> o, Boolean oldValue, Boolean newValue) -> {
                System.out.println("buscando");
                buscar();
            });

        } catch (Exception ex) {
            // Errors are printed and the method ends. Any step after the failure is skipped,
            // including the listener registration, so later generar changes then start no search.
            System.out.println("Estadisticas > SEArticulosE > ConstructorFX: " + ex.getMessage());
        }

    }

    /**
     * Builds a fresh worker without starting it; buscar calls this and then execute. The
     * background method uses the date range and the selected mode to choose between two paths. The
     * period queries fill data or dataName, and the hourly queries fill dataTime or dataTimeName.
     * The method ends with interfaz.procesar() unless a query or a dialog call throws.
     */
    public void createWorker() {
        worker = new GlassPaneWorker() {

            @Override
            protected Object doInBackground() throws Exception {
                // lastmodo records the mode chosen for this run before the same-day check below
                // may change the selection.
                interfaz.generatedChart = true;
                interfaz.generatedTable = true;
                interfaz.lastmodo = interfaz.choiceBoxModo.getSelectionModel().getSelectedItem();
                // Only the list of the selected inventory is cleared here. The combined and hourly
                // lists are cleared in their own branches below, each just before it is refilled.
                interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()).clear();
                // A single-day range with any mode other than HORAS triggers this notice.
                // invokeAndWait is used because this code runs off the Swing event thread, and it
                // blocks until the modal dialog is closed.
                if (interfaz.getFechaInicial().isEqual(interfaz.getFechaFinal()) && interfaz.choiceBoxModo.getSelectionModel().getSelectedItem() != HORAS) {
                    SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(getMainFrame(), "La gráfica se generará por horas por ser la fecha inicial igual a la fecha final."));
                    // The views follow the selected mode, so it is switched to HORAS to show the hourly data.
                    Platform.runLater(() -> interfaz.choiceBoxModo.getSelectionModel().select(HORAS));
                }

                // The period branch needs a range longer than one day and a mode other than HORAS.
                // The same-day case above always lands in the else branch, whether or not the
                // queued HORAS selection has been applied yet, because the date test alone already
                // fails.
                if (interfaz.getFechaInicial().equals(interfaz.getFechaFinal()) == false && interfaz.choiceBoxModo.getSelectionModel().getSelectedItem() != HORAS) {
                    // Each inventory case maps the mode to one query granularity. BIMESTRES,
                    // TRIMESTRES and SEMESTRES use the monthly query; AUTOMATICO, DIAS, SEMANAS
                    // and MESES use the daily one; ANIOS uses the yearly one. HORAS cannot reach
                    // this point because the outer test excludes it.
                    switch (interfaz.choiceInventario.getSelectionModel().getSelectedItem()) {
                        case INVENTARIO_COMPRA:

                            switch (interfaz.choiceBoxModo.getSelectionModel().getSelectedItem()) {
                                case BIMESTRES:
                                case TRIMESTRES:
                                case SEMESTRES:
                                    interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()).addAll(estadisticaController.getInventarioCompraMes(interfaz.getFechaInicial(), interfaz.getFechaFinal()));
                                    break;
                                case AUTOMATICO:
                                case DIAS:
                                case SEMANAS:
                                case MESES:
                                    ArrayList<Data> data = estadisticaController.getInventarioCompra(interfaz.getFechaInicial(), interfaz.getFechaFinal());

                                    interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()).addAll(data);

                                    // This daily query warns with its own message too when its list
                                    // is empty. Execution goes on after the dialog, so procesar() still
                                    // runs with the empty list.
                                    if (data.isEmpty()) {
                                        SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(getMainFrame(), "No se encontró información de inventarios con las fechas seleccionadas."));

                                    }
                                    break;
                                case ANIOS:
                                    interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()).addAll(estadisticaController.getInventarioCompraAnio(interfaz.getFechaInicial(), interfaz.getFechaFinal()));
                                    break;
                                case HORAS:
                                    break;
                            }

                            // An empty result shows a dialog and queues drop on the JavaFX thread,
                            // yet the method still goes on to procesar with the empty list.
                            if (interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()).isEmpty()) {
                                SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(getMainFrame(), "No se encontro información con las fechas seleccionadas."));
                                Platform.runLater(() -> {
                                    interfaz.drop();
                                });
                            }

                            break;
                        // Same mode mapping as the purchase case, but it uses the sale queries and
                        // shows no extra message when the daily query comes back empty.
                        case INVENTARIO_VENTA:
                            switch (interfaz.choiceBoxModo.getSelectionModel().getSelectedItem()) {
                                case BIMESTRES:
                                case TRIMESTRES:
                                case SEMESTRES:
                                    interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()).addAll(estadisticaController.getInventarioVentaMes(interfaz.getFechaInicial(), interfaz.getFechaFinal()));
                                    break;
                                case AUTOMATICO:
                                case DIAS:
                                case SEMANAS:
                                case MESES:
                                    interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()).addAll(estadisticaController.getInventarioVenta(interfaz.getFechaInicial(), interfaz.getFechaFinal()));
                                    break;
                                case ANIOS:
                                    interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()).addAll(estadisticaController.getInventarioVentaAnio(interfaz.getFechaInicial(), interfaz.getFechaFinal()));
                                    break;
                                case HORAS:
                                    break;
                            }

                            if (interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()).isEmpty()) {
                                SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(getMainFrame(), "No se encontro información con las fechas seleccionadas."));
                                Platform.runLater(() -> {
                                    interfaz.drop();
                                });
                            }
                            break;
                        // Both series go into the single dataName list and are told apart by id
                        // and name. In every period mode, sales get id 0 and purchases get id 1.
                        case INVENTARIO_VENTACOMPRA:
                            interfaz.dataName.clear();
                            switch (interfaz.choiceBoxModo.getSelectionModel().getSelectedItem()) {
                                case BIMESTRES:
                                case TRIMESTRES:
                                case SEMESTRES:
                                    interfaz.dataName.addAll(toDataName(0, "Inventario Venta", estadisticaController.getInventarioVentaMes(interfaz.getFechaInicial(), interfaz.getFechaFinal())));
                                    interfaz.dataName.addAll(toDataName(1, "Inventario Compra", estadisticaController.getInventarioCompraMes(interfaz.getFechaInicial(), interfaz.getFechaFinal())));
                                    break;
                                case AUTOMATICO:
                                case DIAS:
                                case SEMANAS:
                                case MESES:
                                    interfaz.dataName.addAll(toDataName(0, "Inventario Venta", estadisticaController.getInventarioVenta(interfaz.getFechaInicial(), interfaz.getFechaFinal())));
                                    interfaz.dataName.addAll(toDataName(1, "Inventario Compra", estadisticaController.getInventarioCompra(interfaz.getFechaInicial(), interfaz.getFechaFinal())));
                                    break;
                                case ANIOS:
                                    interfaz.dataName.addAll(toDataName(0, "Inventario Venta", estadisticaController.getInventarioVentaAnio(interfaz.getFechaInicial(), interfaz.getFechaFinal())));
                                    interfaz.dataName.addAll(toDataName(1, "Inventario Compra", estadisticaController.getInventarioCompraAnio(interfaz.getFechaInicial(), interfaz.getFechaFinal())));
                                    break;
                                case HORAS:
                                    break;
                            }

                            // The warning appears only when both queries returned nothing; if one
                            // series is empty, the other can still be shown.
                            if (interfaz.dataName.isEmpty()) {
                                SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(getMainFrame(), "No se encontro información con las fechas seleccionadas."));
                                Platform.runLater(() -> {
                                    interfaz.drop();
                                });
                            }
                            break;
                    }
                } else {
                    // Hourly branch, reached for a single-day range or when HORAS is selected; it
                    // runs the Time queries and shows no message when they return nothing.
                    switch (interfaz.choiceInventario.getSelectionModel().getSelectedItem()) {
                        case INVENTARIO_COMPRA:
                            // Each single inventory clears and refills only its own dataTime list,
                            // so the other inventory's hourly rows survive.
                            interfaz.dataTime.get(INVENTARIO_COMPRA).clear();
                            interfaz.dataTime.get(INVENTARIO_COMPRA).addAll(estadisticaController.getInventarioCompraTime(interfaz.getFechaInicial(), interfaz.getFechaFinal()));
                            break;
                        case INVENTARIO_VENTA:
                            interfaz.dataTime.get(INVENTARIO_VENTA).clear();
                            interfaz.dataTime.get(INVENTARIO_VENTA).addAll(estadisticaController.getInventarioVentaTime(interfaz.getFechaInicial(), interfaz.getFechaFinal()));
                            break;
                        // Both queries run before dataTimeName is cleared. Here purchases take id
                        // 0 and sales take id 1, the reverse of the period branch, and they are
                        // added in that order.
                        case INVENTARIO_VENTACOMPRA:
                            ArrayList<DataTime> venta = estadisticaController.getInventarioVentaTime(interfaz.getFechaInicial(), interfaz.getFechaFinal());
                            ArrayList<DataTime> compra = estadisticaController.getInventarioCompraTime(interfaz.getFechaInicial(), interfaz.getFechaFinal());
                            interfaz.dataTimeName.clear();
                            interfaz.dataTimeName.addAll(toDataNameTime(0, "Inventario Compra", compra));
                            interfaz.dataTimeName.addAll(toDataNameTime(1, "Inventario Venta", venta));
                            break;

                    }

                }

                // Runs after every branch, including the empty ones, so the view processes
                // whatever the lists hold at this point.
                interfaz.procesar();

                return null;
            }
        };
    }

    /**
     * Starts a search unless one is already running. A missing or finished worker is replaced
     * through createWorker. A STARTED worker makes this return without queuing another run. A
     * worker that was created but not yet started is executed as it is.
     */
    @Action
    @Override
    public void buscar() {

        if (worker == null) {
            createWorker();
        } else if (worker.isDone()) {
            createWorker();//CREANDO NUEVO TRABAJADOR AL TERMINAR
        } else if (worker.getState() == SwingWorker.StateValue.STARTED) {
            return;
        }

        // The color arguments are red, green, blue and alpha, so this light gray has alpha 180 of
        // 255, about 70 percent opaque.
        worker.execute(new java.awt.Color(235, 235, 235, 180), getMainFrame(), "Creando Estadísticas, espere un momento por favor.", null);
    }

    /**
     * Wraps each Data in a DataName that carries the given id and series name with the same money
     * and date, keeping the input order; an empty input gives an empty ArrayList. The id and name
     * are what keep the two series apart once they share dataName.
     */
    public ArrayList<DataName> toDataName(int id, String nombre, ArrayList<Data> data) {
        return data.stream().map(d -> {
            return new DataName(id, nombre, d.getMoney(), d.getDate());
        }).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Same conversion for hourly rows. The start and end dates of each source row are copied with
     * setters, because the DataNameTime constructor takes only id, name, money and time.
     */
    public ArrayList<DataNameTime> toDataNameTime(int id, String nombre, ArrayList<DataTime> data) {
        return data.stream().map(d -> {
            DataNameTime dataNameTime = new DataNameTime(id, nombre, d.getMoney(), d.getTime());
            dataNameTime.setFechaInicial(d.getFechaInicial());
            dataNameTime.setFechaFinal(d.getFechaFinal());
            return dataNameTime;
        }).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Passes the factory to the controller; a failure is only printed and not rethrown.
     */
    @Override
    public void initEntityManagerFactory(EntityManagerFactory emf) {
        try {
            estadisticaController.setEntityManagerFactory(emf);

        } catch (Exception ex) {
            System.out.println("Estadisticas > SEArticulosE > EMF: " + ex.getMessage());
        }
    }

    /**
     * Regaining focus triggers nothing in this panel.
     */
    @Override
    public void recuperarFocus() {
    }

    /**
     * Selecting the panel triggers nothing either; data is loaded only through buscar.
     */
    @Override
    public void onSelected() {
    }

    /**
     * Returns the view as InterfazFX; it is null if constructorFX returned early or failed.
     */
    public InterfazFX getInterfaz() {
        return interfaz;
    }

    /**
     * Writes an Excel report for the current inventory and mode from the lists the last search
     * filled, picking the builder that matches the mode. modox is passed to each period builder,
     * while the hourly builders take a title instead.
     */
    @Override
    public File getExcel(File destino) {
        // Becomes 1 for a single inventory and 2 for the combined one; it stays -1 only for an
        // inventory constant not listed below.
        int modox = -1;
        switch (interfaz.choiceInventario.getSelectionModel().getSelectedItem()) {
            case INVENTARIO_COMPRA:
            case INVENTARIO_VENTA:
                modox = 1;
                break;
            case INVENTARIO_VENTACOMPRA:
                modox = 2;
                break;

        }
        switch (interfaz.choiceBoxModo.getSelectionModel().getSelectedItem()) {
            case HORAS:
                switch (interfaz.choiceInventario.getSelectionModel().getSelectedItem()) {
                    case INVENTARIO_COMPRA:
                        return excelBuilder.buildReportePorHoras(interfaz.dataTime.get(INVENTARIO_COMPRA), destino, "Inventario Compra");
                    case INVENTARIO_VENTA:
                        return excelBuilder.buildReportePorHoras(interfaz.dataTime.get(INVENTARIO_VENTA), destino, "Inventario Venta");
                    case INVENTARIO_VENTACOMPRA:
                        return excelBuilder.buildReportePorHorasNombre(interfaz.dataTimeName, destino, "Inventario Compra / Venta");
                }
                // An inventory not matched above leaves the switch, and the method ends at the
                // final return.
                break;
            // AUTOMATICO derives the period from the data. The distinct dates are sorted, and
            // ChartEngine.getModo receives the first and the last. For example, rows dated on
            // three distinct days give three dates, and getModo judges only the span between the
            // earliest and the latest.
            case AUTOMATICO:
                ArrayList<LocalDate> fechas;

                if (interfaz.choiceInventario.getSelectionModel().getSelectedItem() == INVENTARIO_VENTACOMPRA) {
                    fechas = interfaz.dataName.stream().map(i -> {
                        return i.getDate();
                    }).distinct().sorted().collect(Collectors.toCollection(ArrayList::new));

                } else {
                    fechas = interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()).stream().map(i -> {
                        return i.getDate();
                    }).distinct().sorted().collect(Collectors.toCollection(ArrayList::new));
                }

                // With zero or one distinct date this if is skipped, and because the only break
                // sits inside it, control falls through into the DIAS/SEMANAS case and a weekly
                // report is built. When getModo returns a mode not handled here, the break leaves
                // the outer switch and the method reaches the final return.
                if (fechas.size() > 1) {
                    Modo modo = ChartEngine.getModo(fechas.get(0), fechas.get(fechas.size() - 1));

                    switch (modo) {
                        case DIAS:
                        case SEMANAS: {
                            if (interfaz.choiceInventario.getSelectionModel().getSelectedItem() == INVENTARIO_VENTACOMPRA) {
                                ArrayList<SimpleObjetoSemanal> data = ObjetoBuilder.getSemanasConNombre(interfaz.dataName);
                                return excelBuilder.buildReporteSemanal(data, destino, modox);
                            }
                            ArrayList<SimpleObjetoSemanal> objetos = ObjetoBuilder.getSemanas(interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()));
                            return excelBuilder.buildReporteSemanal(objetos, destino, modox);
                        }
                        case MESES:
                        case ANIOS: {
                            if (interfaz.choiceInventario.getSelectionModel().getSelectedItem() == INVENTARIO_VENTACOMPRA) {
                                ArrayList<SimpleObjetoMensual> data = ObjetoBuilder.getMesesConNombre(interfaz.dataName);
                                return excelBuilder.buildReporteMensual(data, destino, modox);
                            }
                            ArrayList<SimpleObjetoMensual> objetosMes = ObjetoBuilder.getMeses(interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()));
                            return excelBuilder.buildReporteMensual(objetosMes, destino, modox);
                        }
                        case BIMESTRES: {
                            if (interfaz.choiceInventario.getSelectionModel().getSelectedItem() == INVENTARIO_VENTACOMPRA) {
                                ArrayList<SimpleObjetoBimestral> data = ObjetoBuilder.getBimestresConNombre(interfaz.dataName);
                                return excelBuilder.buildReporteBimestral(data, destino, modox);
                            }
                            ArrayList<SimpleObjetoBimestral> objetoBimestre = ObjetoBuilder.getBimestres(interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()));
                            return excelBuilder.buildReporteBimestral(objetoBimestre, destino, modox);
                        }
                        case TRIMESTRES: {
                            if (interfaz.choiceInventario.getSelectionModel().getSelectedItem() == INVENTARIO_VENTACOMPRA) {
                                ArrayList<SimpleObjetoTrimestral> data = ObjetoBuilder.getTrimestresConNombre(interfaz.dataName);
                                return excelBuilder.buildReporteTrimestral(data, destino, modox);
                            }
                            ArrayList<SimpleObjetoTrimestral> objetoTrimestre = ObjetoBuilder.getTrimestres(interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()));
                            return excelBuilder.buildReporteTrimestral(objetoTrimestre, destino, modox);
                        }
                        case SEMESTRES: {
                            if (interfaz.choiceInventario.getSelectionModel().getSelectedItem() == INVENTARIO_VENTACOMPRA) {
                                ArrayList<SimpleObjetoSemestral> data = ObjetoBuilder.getSemestresConNombre(interfaz.dataName);
                                return excelBuilder.buildReporteSemestral(data, destino, modox);
                            }
                            ArrayList<SimpleObjetoSemestral> objetoSemestre = ObjetoBuilder.getSemestres(interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()));
                            return excelBuilder.buildReporteSemestral(objetoSemestre, destino, modox);
                        }
                    }
                    break;
                }

            // Explicit modes, also reached by the AUTOMATICO fall-through. DIAS and SEMANAS both
            // produce the weekly report, and the combined inventory uses the ConNombre grouping of
            // dataName.
            case DIAS:
            case SEMANAS: {
                if (interfaz.choiceInventario.getSelectionModel().getSelectedItem() == INVENTARIO_VENTACOMPRA) {
                    ArrayList<SimpleObjetoSemanal> data = ObjetoBuilder.getSemanasConNombre(interfaz.dataName);
                    return excelBuilder.buildReporteSemanal(data, destino, modox);
                }
                ArrayList<SimpleObjetoSemanal> objetos = ObjetoBuilder.getSemanas(interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()));
                return excelBuilder.buildReporteSemanal(objetos, destino, modox);
            }
            case MESES:
            // ANIOS is written with the same monthly builder as MESES.
            case ANIOS: {
                if (interfaz.choiceInventario.getSelectionModel().getSelectedItem() == INVENTARIO_VENTACOMPRA) {
                    ArrayList<SimpleObjetoMensual> data = ObjetoBuilder.getMesesConNombre(interfaz.dataName);
                    return excelBuilder.buildReporteMensual(data, destino, modox);
                }
                ArrayList<SimpleObjetoMensual> objetosMes = ObjetoBuilder.getMeses(interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()));
                return excelBuilder.buildReporteMensual(objetosMes, destino, modox);
            }
            case BIMESTRES: {
                if (interfaz.choiceInventario.getSelectionModel().getSelectedItem() == INVENTARIO_VENTACOMPRA) {
                    ArrayList<SimpleObjetoBimestral> data = ObjetoBuilder.getBimestresConNombre(interfaz.dataName);
                    return excelBuilder.buildReporteBimestral(data, destino, modox);
                }
                ArrayList<SimpleObjetoBimestral> objetoBimestre = ObjetoBuilder.getBimestres(interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()));
                return excelBuilder.buildReporteBimestral(objetoBimestre, destino, modox);
            }
            case TRIMESTRES: {
                if (interfaz.choiceInventario.getSelectionModel().getSelectedItem() == INVENTARIO_VENTACOMPRA) {
                    ArrayList<SimpleObjetoTrimestral> data = ObjetoBuilder.getTrimestresConNombre(interfaz.dataName);
                    return excelBuilder.buildReporteTrimestral(data, destino, modox);
                }
                ArrayList<SimpleObjetoTrimestral> objetoTrimestre = ObjetoBuilder.getTrimestres(interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()));
                return excelBuilder.buildReporteTrimestral(objetoTrimestre, destino, modox);
            }
            case SEMESTRES: {
                if (interfaz.choiceInventario.getSelectionModel().getSelectedItem() == INVENTARIO_VENTACOMPRA) {
                    ArrayList<SimpleObjetoSemestral> data = ObjetoBuilder.getSemestresConNombre(interfaz.dataName);
                    return excelBuilder.buildReporteSemestral(data, destino, modox);
                }
                ArrayList<SimpleObjetoSemestral> objetoSemestre = ObjetoBuilder.getSemestres(interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()));
                return excelBuilder.buildReporteSemestral(objetoSemestre, destino, modox);
            }

        }
        // Reached when no builder returned. It only builds a File for destino's path with .xls
        // appended, so a destino named reporte gives reporte.xls; nothing in this method writes
        // that file.
        return new File(destino.getAbsolutePath() + ".xls");
    }

    @Action
    @Override
    public void email() {

        executeEmail();
    }

    @Action
    public void pdf() {
        buildPDF();
    }

    @Action
    public void verpdf() {
        showPDF();
    }

    @Action
    public void excel() {

        buildExcel();
    }

    @Action
    public void imprimir() {

        executePrint();
    }

    @Action
    public void png() {
        buildPicture();
    }

    /**
     * Builds the JasperPrint for the current inventory and mode from a chart image taken by
     * ChartEngine.getInputStream and from the same lists that getExcel reads. The combined
     * inventory reads dataName or dataTimeName, and its hourly print passes "Inventario" where a
     * single inventory passes an empty string. Returns null when no case matches.
     */
    @Override
    public JasperPrint getPrint() {

        // The menu is removed from the chart container only when the container holds more than one
        // child. That way the menu is not part of the node captured by ChartEngine.getInputStream
        // below.
        // Both changes are queued on the JavaFX thread, which also takes the snapshot after them.
        Platform.runLater(() -> {
            if (interfaz.getChartContainer().getChildren().size() > 1) {
                interfaz.getChartContainer().getChildren().remove(interfaz.menu);
            }
            interfaz.selectChart();
        });
        // Only the node reference is taken here; the image itself is produced inside each
        // ChartEngine.getInputStream call below.
        Node node = interfaz.getChartContainer();
        // Same 1 or 2 marker as in getExcel, chosen by whether one inventory or both are selected.
        int modox = -1;
        switch (interfaz.choiceInventario.getSelectionModel().getSelectedItem()) {
            case INVENTARIO_COMPRA:
            case INVENTARIO_VENTA:
                modox = 1;
                break;
            case INVENTARIO_VENTACOMPRA:
                modox = 2;
                break;

        }
        // The selection is read once into inventario and reused by the single-inventory branch
        // below.
        Inventario inventario = interfaz.choiceInventario.getSelectionModel().getSelectedItem();
        if (inventario == INVENTARIO_VENTACOMPRA) {
            switch (interfaz.choiceBoxModo.getSelectionModel().getSelectedItem()) {
                case HORAS:
                    return pdfBuilder.buildJasperPrintHoras(estadisticaController.getLogo(), ChartEngine.getInputStream(node), "Inventario Compra / Venta", "Inventario", ObjetoBuilder.toSimpleObjetoTiempoName(interfaz.dataTimeName));
                case AUTOMATICO:
                    ArrayList<LocalDate> fechas = interfaz.dataName.stream().map(i -> {
                        return i.getDate();
                    }).distinct().sorted().collect(Collectors.toCollection(ArrayList::new));

                    // As in getExcel, fewer than two distinct dates skip this if and fall through
                    // into the DIAS/SEMANAS case, giving a weekly print. If getModo returns a mode
                    // not handled here, the break leaves the switch and the method returns null.
                    if (fechas.size() > 1) {
                        Modo modo = ChartEngine.getModo(fechas.get(0), fechas.get(fechas.size() - 1));

                        switch (modo) {
                            case DIAS:
                            case SEMANAS:
                                return pdfBuilder.buildJasperPrintSemanal(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getSemanasConNombre(interfaz.dataName));

                            case MESES:
                            case ANIOS:
                                return pdfBuilder.buildJasperPrintMensual(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getMesesConNombre(interfaz.dataName));

                            case BIMESTRES:
                                return pdfBuilder.buildJasperPrintBimestral(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getBimestresConNombre(interfaz.dataName));
                            case TRIMESTRES:
                                return pdfBuilder.buildJasperPrintTrimestral(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getTrimestresConNombre(interfaz.dataName));
                            case SEMESTRES:
                                return pdfBuilder.buildJasperPrintSemestral(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getSemestresConNombre(interfaz.dataName));

                        }
                        break;
                    }

                case DIAS:
                case SEMANAS:
                    return pdfBuilder.buildJasperPrintSemanal(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getSemanasConNombre(interfaz.dataName));
                case ANIOS:
                case MESES:
                    return pdfBuilder.buildJasperPrintMensual(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getMesesConNombre(interfaz.dataName));

                case BIMESTRES:
                    return pdfBuilder.buildJasperPrintBimestral(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getBimestresConNombre(interfaz.dataName));
                case TRIMESTRES:
                    return pdfBuilder.buildJasperPrintTrimestral(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getTrimestresConNombre(interfaz.dataName));
                case SEMESTRES:
                    return pdfBuilder.buildJasperPrintSemestral(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getSemestresConNombre(interfaz.dataName));

            }
        } else {
            switch (interfaz.choiceBoxModo.getSelectionModel().getSelectedItem()) {
                case HORAS:
                    // Only the two single inventories occur in this branch; for any other value
                    // the break leads to the null return.
                    switch (interfaz.choiceInventario.getSelectionModel().getSelectedItem()) {
                        case INVENTARIO_COMPRA:
                            return pdfBuilder.buildJasperPrintHoras(estadisticaController.getLogo(), ChartEngine.getInputStream(node), "Inventario Compra", "", ObjetoBuilder.toSimpleObjetoTiempo(interfaz.dataTime.get(INVENTARIO_COMPRA)));
                        case INVENTARIO_VENTA:
                            return pdfBuilder.buildJasperPrintHoras(estadisticaController.getLogo(), ChartEngine.getInputStream(node), "Inventario Venta", "", ObjetoBuilder.toSimpleObjetoTiempo(interfaz.dataTime.get(INVENTARIO_VENTA)));

                    }
                    break;
                case AUTOMATICO:

                    ArrayList<LocalDate> fechas = interfaz.data.get(inventario).stream().map(i -> {
                        return i.getDate();
                    }).distinct().sorted().collect(Collectors.toCollection(ArrayList::new));

                    // Fewer than two distinct dates fall through to the weekly print below, as in
                    // the combined branch.
                    if (fechas.size() > 1) {
                        Modo modo = ChartEngine.getModo(fechas.get(0), fechas.get(fechas.size() - 1));

                        switch (modo) {
                            case DIAS:
                            case SEMANAS:
                                return pdfBuilder.buildJasperPrintSemanal(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getSemanas(interfaz.data.get(inventario)));

                            case MESES:
                            case ANIOS:
                                return pdfBuilder.buildJasperPrintMensual(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getMeses(interfaz.data.get(inventario)));

                            case BIMESTRES:
                                return pdfBuilder.buildJasperPrintBimestral(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getBimestres(interfaz.data.get(inventario)));
                            case TRIMESTRES:
                                return pdfBuilder.buildJasperPrintTrimestral(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getTrimestres(interfaz.data.get(inventario)));
                            case SEMESTRES:
                                return pdfBuilder.buildJasperPrintSemestral(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getSemestres(interfaz.data.get(inventario)));

                        }
                        break;
                    }

                case DIAS:
                case SEMANAS:
                    return pdfBuilder.buildJasperPrintSemanal(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getSemanas(interfaz.data.get(inventario)));
                case ANIOS:
                case MESES:
                    return pdfBuilder.buildJasperPrintMensual(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getMeses(interfaz.data.get(inventario)));

                case BIMESTRES:
                    return pdfBuilder.buildJasperPrintBimestral(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getBimestres(interfaz.data.get(inventario)));
                case TRIMESTRES:
                    return pdfBuilder.buildJasperPrintTrimestral(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getTrimestres(interfaz.data.get(inventario)));
                case SEMESTRES:
                    return pdfBuilder.buildJasperPrintSemestral(estadisticaController.getLogo(), ChartEngine.getInputStream(node), modox, ObjetoBuilder.getSemestres(interfaz.data.get(inventario)));

            }
        }

        // Reached when no case built a print, for example an AUTOMATICO span whose mode from
        // getModo is not handled above.
        return null;
    }

    @Action
    @Override
    public void configurar() {
        // Opens the view's menu, so it needs the view that constructorFX builds.
        interfaz.menu();
    }

    /**
     * Clears every data list, not only the selected one, and then drops the view. The clearing is
     * queued on the JavaFX thread while the dialog is shown at once, so the message can appear
     * before the lists are empty.
     */
    @Action
    @Override
    public void limpiar() {
        Platform.runLater(() -> {
            interfaz.data.keySet().forEach((key) -> {
                interfaz.data.get(key).clear();
            });
            interfaz.dataName.clear();
            // dataTime is cleared through its values while data is walked by key; both ways reach
            // every list in the map.
            interfaz.dataTime.values().forEach(ArrayList::clear);
            interfaz.dataTimeName.clear();
            interfaz.drop();
            // This only requests a collection from the JVM; it does not force one.
            System.gc();
        });

        JOptionPane.showMessageDialog(getMainFrame(), "Los datos de la gráfica y tabla se han eliminado.");
    }

    /**
     * Reports whether the list that the current inventory and mode would display is empty. HORAS
     * checks dataTime or dataTimeName, and every other mode checks data or dataName. For example,
     * a purchase selection in HORAS mode checks only dataTime.get(INVENTARIO_COMPRA), even when
     * data still holds rows.
     */
    @Override
    public boolean isEmpty() {

        switch (interfaz.choiceInventario.getSelectionModel().getSelectedItem()) {

            case INVENTARIO_COMPRA:
            case INVENTARIO_VENTA:
                if (interfaz.choiceBoxModo.getSelectionModel().getSelectedItem() == Modo.HORAS) {
                    return interfaz.dataTime.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()).isEmpty();
                }
                return interfaz.data.get(interfaz.choiceInventario.getSelectionModel().getSelectedItem()).isEmpty();

            case INVENTARIO_VENTACOMPRA:
                if (interfaz.choiceBoxModo.getSelectionModel().getSelectedItem() == Modo.HORAS) {
                    return interfaz.dataTimeName.isEmpty();
                }
                return interfaz.dataName.isEmpty();
        }
        // Reached only for an inventory constant not listed above, which counts as not empty.
        return false;
    }

    /**
     * Makes the panel transparent and gives it a BorderLayout; the constructor calls this before
     * anything else.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        setOpaque(false);
        setLayout(new BorderLayout());
    }//GEN-END:initComponents

    @Override
    public PanelElement getElement() {
        // The panel is its own element.
        return this;
    }

    @Override
    public String getPattern() {
        // Null until constructorFX sets it; after that it is the pattern the view and both
        // builders were built with.
        return pattern;
    }

    @Override
    public Scene getScene() {
        // The scene placed on panelFX; it is null if constructorFX returned early or failed.
        return scene;
    }

}
