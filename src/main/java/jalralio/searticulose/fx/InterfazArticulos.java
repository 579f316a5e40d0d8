/*
 * Builds a pane that shows sale and purchase inventory figures as a chart or as a table, and
 * rebuilds them when the mode, inventory kind, chart type or tab changes. Raw rows are kept in
 * data, dataTime, dataName and dataTimeName. cambiar rebuilds both views, while procesar rebuilds
 * only the visible one; both pick a TableBuilder or ChartBuilder method by inventory kind and
 * grouping mode. The chart never gets a new list: builders fill the shared listData and
 * categoryAxis, and the chart's data property is bound to chartValue, which always returns that
 * same list. Both rebuild methods post their work with Platform.runLater, so they can be called
 * from any thread and run after the current event.
 */
package jalralio.searticulose.fx;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.chart.AreaChart;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ScatterChart;
import javafx.scene.chart.StackedAreaChart;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import javafx.util.StringConverter;

import javax.swing.JFrame;

import jalralio.seventase.reportes.InterfazFX;
import jalralio.smodulos.controller.EstadisticaController.Data;
import jalralio.smodulos.controller.EstadisticaController.DataName;
import jalralio.smodulos.controller.EstadisticaController.DataNameTime;
import jalralio.smodulos.controller.EstadisticaController.DataTime;
import jalralio.smodulos.util.ChartBuilder;
import jalralio.smodulos.util.TableBuilder;
import jalralio.sutil.fx.PopOver;
import jalralio.sutil.fx.chart.ChartEngine;
import jalralio.sutil.fx.control.ChartDatePicker;
import jalralio.sutil.fx.control.Menu;
import jalralio.sutil.fx.interfaces.TableViewData;
import jalralio.sutil.fx.util.Enumerators;
import jalralio.sutil.fx.util.Enumerators.Grafica;
import jalralio.sutil.fx.util.Enumerators.Inventario;
import jalralio.sutil.fx.util.Enumerators.Modo;
import jalralio.sutil.fx.util.ToolsFX;

/**
 * Keeps every control in a field so the constructor's listeners, the rebuild methods and the
 * InterfazFX getters all act on the same instances. chart is replaced by mutateChart and dataName
 * can be reassigned by procesar, so callers should read them again through the getters or fields
 * instead of keeping old references.
 */
public class InterfazArticulos extends AnchorPane implements InterfazFX {

	/**
	 * Series drawn by the chart. Builders, drop and mutateChart change this list in place. It must
	 * not be reassigned: chartValue fires no change events, so the chart would keep showing the
	 * old list.
	 */
	public ObservableList<Series<String, Number>> listData;
	/**
	 * ObservableValue whose getValue always returns listData and whose listener methods do
	 * nothing. Binding the chart's data to it therefore hands the chart that one list once. Later
	 * updates reach the chart only through the list's own change notifications.
	 */
	public ObservableValue<? extends ObservableList<Series<String, Number>>> chartValue;

	/**
	 * Si la gráfica ya ha sido generada
	 */
	public boolean generatedChart=false;
	/**
	 * Si la tabla ya ha sido generada
	 */
	public boolean generatedTable=false;
	/**
	 * Property: Generar
	 */
	SimpleBooleanProperty generar;
	/**
	 * Selector de fechas
	 */
	ChartDatePicker datePicker;
	/**
	 * Eje de las categorias
	 */
	CategoryAxis categoryAxis;
	/**
	 * choicebox que mostrara el modo.
	 */
	public ChoiceBox<Modo> choiceBoxModo;

	public ChoiceBox<Grafica> choiceChart;
	public ChoiceBox<Inventario> choiceInventario;
	public HBox hboxMenu;
	Label label,labelTitulo;
	VBox vboxRoot= new VBox();
	public Menu menu;
	NumberAxis numberAxis;
	PopOver pop;
	TabPane tabPane;
	Tab tabGrafica,tabTabla;
	/**
	 * Day-of-month cut-off used by limitar and limitarName in MESES mode. It offers 1 to 31 and
	 * starts on 31, so by default no day is filtered out. It appears in the toolbar only while
	 * MESES is selected.
	 */
	public ChoiceBox<Integer> choiceDia;
	boolean porHoras;
	/**
	 * Reference mode for cambiar. Picking a mode that ranks below it by Enumerators.getModoValue
	 * toggles generar instead of rebuilding here.
	 */
	public Modo lastmodo=Modo.AUTOMATICO;
	/**
	 * valuePopOver and extras are checked after every rebuild, to attach the ChartEngine popover
	 * and extras again to the newly filled chart. valuePopOver follows the menu's values checkbox.
	 */
	public boolean animaciones=false,extras=false,valuePopOver=false;
	TabPane tabPaneInventario;
	Tab tabInventarioCompraVenta;
	TableView<TableViewData> tabla;
	Button botonAtras;
	HBox hboxGrafica;
	/**
	 * Current chart. mutateChart replaces it, so listeners that read this field at event time act
	 * on whichever chart is shown.
	 */
	XYChart<String, Number> chart;
	/**
	 * Table listener from TableBuilder, passed into every TableBuilder generation call.
	 */
	ChangeListener<TableViewData> change;
	private JFrame mainFrame;
	ChartBuilder chartBuilder;
	public DecimalFormat decimalFormat;
	/**
	 * Day-level rows for each inventory kind. The constructor puts an empty list under each of the
	 * three kinds, so get returns a list for any kind choiceInventario offers.
	 */
	public HashMap<Inventario, ArrayList<Data>> data;
	/**
	 * Hour-level rows used in HORAS mode. Only the sale and purchase kinds have entries; the
	 * combined kind reads dataTimeName instead.
	 */
	public HashMap<Inventario, ArrayList<DataTime>> dataTime;
	/**
	 * Combined sale-and-purchase rows, read whenever INVENTARIO_VENTACOMPRA is selected. In HORAS
	 * mode, procesar replaces this list with a copy filtered to the date range.
	 */
	public ArrayList<DataName> dataName;
	public ArrayList<DataNameTime> dataTimeName;

	/**
	 * Modo actual del módulo.
	 */
	public Modo modo;

	public LocalDate getFechaInicial(){
		return datePicker.getFechaInicial();
	}

	public LocalDate getFechaFinal(){
		return datePicker.getFechaFinal();
	}

	/**
	 * True only when the Tabla tab is the selected tab. procesar uses it to decide between the
	 * table builder and the chart builder.
	 */
	public boolean isTablaSelected(){
		if(tabPane.getSelectionModel().getSelectedItem()==tabTabla){
			return true;
		}else{
			return false;
		}
	}

	public TableView<TableViewData> getTabla(){
		return tabla;
	}

	/**
	 * Builds and wires every control. The listeners are attached after the initial selections of
	 * mode, chart type, inventory kind and tab, so none of them fires during construction. Any
	 * exception is logged, and the constructor then returns with only the parts set up before it.
	 */
	public InterfazArticulos(SimpleBooleanProperty generarProperty,DecimalFormat formatter,JFrame mainFrame) {
		try {
			this.mainFrame=mainFrame;
			generar=generarProperty;
			listData=FXCollections.observableArrayList();
			tabPaneInventario= new TabPane();
			tabInventarioCompraVenta= new Tab("Inventario");
			choiceInventario= new ChoiceBox<>();
			datePicker= new ChartDatePicker();
			hboxMenu= new HBox();
			label= new Label();
			hboxGrafica= new HBox();
			tabla= new TableView<>();
			categoryAxis= new CategoryAxis();
			choiceBoxModo= new ChoiceBox<>();
			numberAxis= new NumberAxis();
			// Starts as a LineChart. mutateChart later swaps it for other chart types that share
			// these same two axes.
			chart= new LineChart<>(categoryAxis,numberAxis);
			change=TableBuilder.getChangeListener();
			pop=new PopOver();
			tabPane= new TabPane();
			tabGrafica= new Tab("Gráfica");
			tabTabla= new Tab("Tabla");
			chart.setAnimated(false);
		    choiceDia= new ChoiceBox<>();
			// Fills the day choice with 1 through 31, then selects the last value, 31.
			for(int i=1;i<32;i++){
				choiceDia.getItems().add(i);
			}
			choiceDia.getSelectionModel().selectLast();
			tabPaneInventario.getTabs().add(tabInventarioCompraVenta);
			choiceChart= new ChoiceBox<>();
			initChartChoice(choiceChart);
			// Index 2 is selected before the choiceChart listener is registered, so mutateChart
			// does not run here. The LineChart built above stays in place until the user picks a
			// type.
			choiceChart.getSelectionModel().select(2);
			data= new HashMap<>();
			dataName= new ArrayList<>();
			dataTime= new HashMap<>();
			dataTimeName= new ArrayList<>();
			this.decimalFormat=formatter;
			// ChartBuilder receives the chart, both axes, the container, the two date pickers and
			// the generar property at creation. Each later chart call also passes it chartValue
			// and categoryAxis to fill.
			chartBuilder= new ChartBuilder(choiceChart,formatter,datePicker.getPickerInicio(),datePicker.getPickerFin(),generarProperty,chart,numberAxis,categoryAxis,hboxGrafica);
			// The combined kind also gets a day list here, while dataTime below has entries only
			// for sale and purchase.
			data.put(Inventario.INVENTARIO_VENTA,new ArrayList<>());
			data.put(Inventario.INVENTARIO_COMPRA, new ArrayList<>());
			data.put(Inventario.INVENTARIO_VENTACOMPRA, new ArrayList<>());
			dataTime.put(Inventario.INVENTARIO_VENTA,new ArrayList<>());
			dataTime.put(Inventario.INVENTARIO_COMPRA, new ArrayList<>());
			tabPane.getTabs().add(tabGrafica);
			tabPane.getTabs().add(tabTabla);
			tabGrafica.setContent(hboxGrafica);
			hboxGrafica.getChildren().add(chart);
			ToolsFX.setAnchors(hboxGrafica, 0.0);
			HBox.setHgrow(chart, Priority.ALWAYS);
			tabTabla.setContent(tabla);


			this.setStyle("-fx-background-color: white");
			label.setPadding(new Insets(10));
			System.out.println("Numero de StyleSheets: " +this.getStylesheets().size());

			pop.setDetachable(true);
			pop.setDetached(false);
			// The popover geometry is bound to constant properties, which fixes each value. A
			// bound property cannot be set directly, so changing any of them means unbinding
			// first.
			pop.arrowSizeProperty().bind(new SimpleDoubleProperty(12.0));
			pop.arrowIndentProperty().bind(new SimpleDoubleProperty(12.0));
			pop.arrowLocationProperty().bind(new SimpleObjectProperty(PopOver.ArrowLocation.BOTTOM_CENTER));
			pop.cornerRadiusProperty().bind(new SimpleDoubleProperty(6.0));
			choiceBoxModo.setPrefHeight(27);
			choiceBoxModo.setMaxHeight(27);
			// The order of the toolbar children matters. Index 3, used later for choiceDia, falls
			// between the first separator and the mode selector.
			hboxMenu.getChildren().add(new ImageView(new Image(this.getClass().getResource("/jalralio/searticulose/resources/articuloEst24.png").toExternalForm())));
			hboxMenu.getChildren().add(datePicker);
			hboxMenu.getChildren().add(new Separator(Orientation.HORIZONTAL));
			hboxMenu.getChildren().add(choiceBoxModo);
			hboxMenu.getChildren().add(new Separator(Orientation.HORIZONTAL));
			hboxMenu.getChildren().add(choiceChart);
			hboxMenu.getChildren().add(new Separator(Orientation.HORIZONTAL));
			hboxMenu.getChildren().add(choiceInventario);
			hboxMenu.setAlignment(Pos.CENTER_LEFT);
			hboxMenu.setPadding(new Insets(10));
			hboxMenu.setSpacing(10);
			hboxMenu.setMaxHeight(50);
			hboxMenu.setMinHeight(50);
			// With auto-ranging off, the axis shows only the categories in its own list. drop
			// clears that list, and the builders receive categoryAxis to fill it.
			categoryAxis.setAutoRanging(false);
			super.getChildren().add(tabPaneInventario);
			super.getChildren().add(vboxRoot);
			AnchorPane.setTopAnchor(tabPaneInventario, 0.0);
			AnchorPane.setRightAnchor(tabPaneInventario, 0.0);
			AnchorPane.setLeftAnchor(tabPaneInventario, 0.0);

			// Starts 35 px below the top, so the tab strip of tabPaneInventario anchored above
			// stays visible. Below that point the two panes overlap.
			AnchorPane.setTopAnchor(vboxRoot, 35.0);
			AnchorPane.setRightAnchor(vboxRoot, 0.0);
			AnchorPane.setLeftAnchor(vboxRoot, 0.0);
			AnchorPane.setBottomAnchor(vboxRoot, 0.0);
			vboxRoot.getChildren().add(hboxMenu);
			vboxRoot.getChildren().add(tabPane);
			VBox.setVgrow(tabPane, Priority.ALWAYS);
			tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
			choiceBoxModo.getItems().add(Modo.AUTOMATICO);
			choiceBoxModo.getItems().add(Modo.HORAS);
			choiceBoxModo.getItems().add(Modo.DIAS);
			choiceBoxModo.getItems().add(Modo.SEMANAS);
			choiceBoxModo.getItems().add(Modo.MESES);
			choiceBoxModo.getItems().add(Modo.BIMESTRES);
			choiceBoxModo.getItems().add(Modo.TRIMESTRES);
			choiceBoxModo.getItems().add(Modo.SEMESTRES);
			choiceBoxModo.getItems().add(Modo.ANIOS);
			// Selecting AUTOMATICO here happens before the mode listeners exist, so no rebuild
			// runs yet.
			choiceBoxModo.getSelectionModel().selectFirst();
			datePicker.setChoiceSelector(choiceBoxModo);
			tabGrafica.setGraphic(new ImageView(new Image(this.getClass().getResource("/jalralio/searticulose/resources/graph16.png").toExternalForm())));
			tabTabla.setGraphic(new ImageView(new Image(this.getClass().getResource("/jalralio/searticulose/resources/utilidad16.png").toExternalForm())));
			tabla.setPlaceholder(new ImageView(new Image(this.getClass().getResource("/jalralio/searticulose/resources/iconoJalralio128.png").toExternalForm())));
			tabInventarioCompraVenta.setGraphic(new ImageView(new Image(this.getClass().getResource("/jalralio/searticulose/resources/stock16.png").toExternalForm())));
			tabPaneInventario.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
			datePicker.setGenerar(generarProperty);
			TableBuilder.setTableCalculator(tabla,formatter);
			choiceInventario.getItems().add(Inventario.INVENTARIO_VENTA);
			choiceInventario.getItems().add(Inventario.INVENTARIO_COMPRA);
			choiceInventario.getItems().add(Inventario.INVENTARIO_VENTACOMPRA);
			choiceInventario.getSelectionModel().selectFirst();

			// Any change of mode index triggers a full rebuild of both views through cambiar.
			choiceBoxModo.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					System.out.println("Cambiando");
					cambiar();
				}
			});

			
			// Inserting at index 3 puts the day choice just before the mode selector, and leaving
			// MESES takes it out again. This listener and the index listener both fire on one
			// change. cambiar defers its work with runLater, so choiceDia is already in place,
			// holding a value, when limitar reads it.
			choiceBoxModo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Modo>() {

				@Override
				public void changed(
						ObservableValue<? extends Modo> observable,
						Modo oldValue, Modo newValue) {
					
					if(choiceBoxModo.getSelectionModel().getSelectedItem()==Modo.MESES){
						hboxMenu.getChildren().add(3,choiceDia);
					}else{
						if(hboxMenu.getChildren().contains(choiceDia)){
							hboxMenu.getChildren().remove(choiceDia);
						}
						
					}
				}
			});

			// Changing the inventory kind rebuilds both views with that kind's lists.
			choiceInventario.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					cambiar();
				}
			});

			// Updates the chart's kind title. The first title is set explicitly at the end of the
			// constructor, because this listener does not fire for the initial selection.
			choiceInventario.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Inventario>() {

				@Override
				public void changed(
						ObservableValue<? extends Inventario> observable,
						Inventario oldValue, Inventario newValue) {
					chartBuilder.setKindTitle(newValue.toString());
				}
				
			});

			// Refreshes lazily: showing a tab rebuilds only if that view is empty, for example
			// after procesar filled only the other one. Index 0 is Gráfica and 1 is Tabla, the
			// order in which they were added. chartValue is assigned further down, but this code
			// only runs on a later tab change, by which time it exists.
			tabPane.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					switch(newValue.intValue()){
					case 0:
						if(chartValue.getValue().isEmpty()){
							cambiar();
						}
						break;
					case 1:
						if(tabla.getItems().isEmpty()){
							cambiar();
						}
						break;
					}
				}
			});

			// A new chart type replaces the chart node and refills it through mutateChart.
			choiceChart.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Grafica>() {

				@Override
				public void changed(
						ObservableValue<? extends Grafica> observable,
						Grafica oldValue, Grafica newValue) {
					mutateChart(choiceChart);
				}
				
			});
			chartValue=new ObservableValue<ObservableList<XYChart.Series<String,Number>>>() {

				@Override
				public void addListener(ChangeListener<? super ObservableList<Series<String, Number>>> listener) {}

				@Override
				public ObservableList<Series<String, Number>> getValue() {
					return listData;
				}

				@Override
				public void addListener(InvalidationListener listener) {}

				@Override
				public void removeListener(
						ChangeListener<? super ObservableList<Series<String, Number>>> listener) {}

				@Override
				public void removeListener(InvalidationListener listener) {}
			};

			// The binding reads chartValue once and gives the chart listData itself. Later series
			// changes arrive through that list.
			chart.dataProperty().bind(chartValue);

			// Axis and chart animations start off. The animations checkbox in createMenu can turn
			// the chart and number axis back on.
			setUpAxis();
			numberAxis.setAnimated(false);
			categoryAxis.setAnimated(false);
			chart.setAnimated(false);
			// Sets the initial title for the kind selected by default, because the inventory item
			// listener did not fire for it.
			chartBuilder.setKindTitle("Inventario Venta");
			loadCss();
			setContextMenuTable(tabla);
		} catch (Exception e) {
			System.out.println("Estadisticas > SEArticulosE > InterfazArticulos > Constructor: " +e.getMessage());
			Logger.getLogger(InterfazArticulos.class.getName()).log(Level.SEVERE, null, e);
		}
	}

	
	/**
	 * Rebuilds only the view on the selected tab, for the current inventory kind and mode. drop
	 * empties the other view, which the tab listener refills when it is shown. The modes differ in
	 * their input. For example, VENTA with MESES and day 15 passes limitar(data.get(VENTA)), so
	 * rows from the 16th onward of each month are left out. BIMESTRES, TRIMESTRES and SEMESTRES
	 * pass the unfiltered list together with the mode.
	 */
	public void procesar(){
		Platform.runLater(() -> {
			drop();
			switch (choiceInventario.getSelectionModel().getSelectedItem()) {
			case INVENTARIO_COMPRA:
			case INVENTARIO_VENTA:
				switch(choiceBoxModo.getSelectionModel().getSelectedItem()){
				case HORAS:
					if(isTablaSelected()){
						TableBuilder.generarDataTime(dataTime.get(choiceInventario.getSelectionModel().getSelectedItem()), tabla, decimalFormat, change);
					}else{
						chartBuilder.generarDataTime(dataTime.get(choiceInventario.getSelectionModel().getSelectedItem()), getFechaInicial(),getFechaFinal(),chartValue,categoryAxis);
					}
					break;
				case AUTOMATICO:
					if(isTablaSelected()){
						TableBuilder.generarAutomaticamente(data.get(choiceInventario.getSelectionModel().getSelectedItem()), tabla, decimalFormat, change);
					}else{
						chartBuilder.generarAutomaticamente(data.get(choiceInventario.getSelectionModel().getSelectedItem()), chartValue, categoryAxis);
					}
					break;
				case DIAS:
					if(isTablaSelected()){
						TableBuilder.generarPorDias(data.get(choiceInventario.getSelectionModel().getSelectedItem()), tabla, decimalFormat, change);
					}else{
						chartBuilder.generarPorDias(data.get(choiceInventario.getSelectionModel().getSelectedItem()), chartValue, categoryAxis);
					}
					break;
				case SEMANAS:
					if(isTablaSelected()){
						TableBuilder.generarPorDias(data.get(choiceInventario.getSelectionModel().getSelectedItem()), tabla, decimalFormat, change);
					}else{
						chartBuilder.generarPorSemanas(data.get(choiceInventario.getSelectionModel().getSelectedItem()), chartValue, categoryAxis);
					}
					break;
				case MESES:
					if(isTablaSelected()){
						TableBuilder.generarPorMeses(limitar(data.get(choiceInventario.getSelectionModel().getSelectedItem())), tabla, decimalFormat, change,choiceBoxModo.getSelectionModel().getSelectedItem());
					}else{
						chartBuilder.generarPorMeses(limitar(data.get(choiceInventario.getSelectionModel().getSelectedItem())), chartValue, categoryAxis,choiceBoxModo.getSelectionModel().getSelectedItem());
					}
					break;
				case BIMESTRES:
				case TRIMESTRES:
				case SEMESTRES:
					if(isTablaSelected()){
						TableBuilder.generarPorMeses(data.get(choiceInventario.getSelectionModel().getSelectedItem()), tabla, decimalFormat, change,choiceBoxModo.getSelectionModel().getSelectedItem());
					}else{
						chartBuilder.generarPorMeses(data.get(choiceInventario.getSelectionModel().getSelectedItem()), chartValue, categoryAxis,choiceBoxModo.getSelectionModel().getSelectedItem());
					}
					break;
				case ANIOS:
					if(isTablaSelected()){
						TableBuilder.generarPorAnios(data.get(choiceInventario.getSelectionModel().getSelectedItem()), tabla, decimalFormat, change);
					}else{
						chartBuilder.generarPorAnios(data.get(choiceInventario.getSelectionModel().getSelectedItem()), chartValue, categoryAxis);
					}
					break;
				}
				break;
			// The combined kind reads the shared dataName and dataTimeName lists instead of the
			// per-kind maps. DIAS and SEMANAS share the same by-day calls.
			case INVENTARIO_VENTACOMPRA:
				switch(choiceBoxModo.getSelectionModel().getSelectedItem()){
				case HORAS:
					if(isTablaSelected()){
						TableBuilder.generarDataTimeName(dataTimeName, tabla, decimalFormat, change);
					}else{
						chartBuilder.generarDataTimeName(dataTimeName,getFechaInicial(),getFechaFinal(),chartValue,categoryAxis);
					}
					break;
				case AUTOMATICO:
					if(isTablaSelected()){
						TableBuilder.generarAutomaticamenteName(dataName, tabla, decimalFormat, change);
					}else{
						chartBuilder.generarAutomaticamenteName(dataName, chartValue, categoryAxis);
					}
					break;
				case DIAS:
				case SEMANAS:
					if(isTablaSelected()){
						TableBuilder.generarPorDiasNombre(dataName, tabla, decimalFormat, change);
					}else{
						chartBuilder.generarPorDiasNombres(dataName, chartValue, categoryAxis);
					}
					break;
				case MESES:
					if(isTablaSelected()){
						TableBuilder.generarPorMesesNombre(limitarName(dataName), tabla, decimalFormat, change,choiceBoxModo.getSelectionModel().getSelectedItem());
					}else{
						chartBuilder.generarPorMesesNombre(limitarName(dataName), chartValue, categoryAxis,choiceBoxModo.getSelectionModel().getSelectedItem());
					}
					break;
				case BIMESTRES:
				case TRIMESTRES:
				case SEMESTRES:
					if(isTablaSelected()){
						TableBuilder.generarPorMesesNombre(dataName, tabla, decimalFormat, change,choiceBoxModo.getSelectionModel().getSelectedItem());
					}else{
						chartBuilder.generarPorMesesNombre(dataName, chartValue, categoryAxis,choiceBoxModo.getSelectionModel().getSelectedItem());
					}
					break;
				case ANIOS:
					if(isTablaSelected()){
						TableBuilder.generarPorAniosNombre(dataName, tabla, decimalFormat, change);
					}else{
						chartBuilder.generarPorAniosNombres(dataName, chartValue, categoryAxis);
					}
					break;
				}
				break;
			}
			// When enabled, the popover and extras are attached again to the newly filled chart
			// after each rebuild.
			if(valuePopOver){
				ChartEngine.addShowPopOver(chart,decimalFormat,pop,label);
			}

		if(extras){
			ChartEngine.addExtras(chart, decimalFormat, pop, label);
		}

			// In HORAS mode the drawing used the hourly lists. Afterwards, the day-level list of
			// the selected kind, or dataName for the combined kind, is cut to the picker's
			// inclusive date range. data.replace swaps only that kind's entry and leaves the other
			// kinds unchanged.
			if(choiceBoxModo.getSelectionModel().getSelectedItem()==Modo.HORAS){
				switch(choiceInventario.getSelectionModel().getSelectedItem()){
				case INVENTARIO_COMPRA:
				case INVENTARIO_VENTA:
					data.replace(choiceInventario.getSelectionModel().getSelectedItem(), dropToDay(data.get(choiceInventario.getSelectionModel().getSelectedItem()),getFechaInicial(),getFechaFinal()));
					break;
				case INVENTARIO_VENTACOMPRA:
					dataName=dropToDayName(dataName,getFechaInicial(),getFechaFinal());
					break;
				}
			}

			chartBuilder.analizeCollisionHover();
		});	
	}

	/**
	 * Rebuilds both the table and the chart; clean also hides the popover, which may point at a
	 * point that no longer exists. If the selected mode ranks below lastmodo, it instead flips
	 * generar and does no local rebuild. Flipping always changes the value (true becomes false and
	 * false becomes true), so every listener on that shared property is notified; datePicker and
	 * chartBuilder both received it.
	 */
	public void cambiar(){
		Platform.runLater(() -> {
			if(Enumerators.getModoValue(choiceBoxModo.getSelectionModel().getSelectedItem())<Enumerators.getModoValue(lastmodo)){
					generar.set(!generar.get());
				}else{
					clean();
					switch(choiceInventario.getSelectionModel().getSelectedItem()){
					case INVENTARIO_COMPRA:
					case INVENTARIO_VENTA:
						switch(choiceBoxModo.getSelectionModel().getSelectedItem()){
						case HORAS:
							TableBuilder.generarDataTime(dataTime.get(choiceInventario.getSelectionModel().getSelectedItem()), tabla, decimalFormat, change);
							chartBuilder.generarDataTime(dataTime.get(choiceInventario.getSelectionModel().getSelectedItem()), getFechaInicial(),getFechaFinal(),chartValue,categoryAxis);
							break;
						case AUTOMATICO:
							TableBuilder.generarAutomaticamente(data.get(choiceInventario.getSelectionModel().getSelectedItem()), tabla, decimalFormat, change);
							chartBuilder.generarAutomaticamente(data.get(choiceInventario.getSelectionModel().getSelectedItem()), chartValue, categoryAxis);
							break;
						case DIAS:
							TableBuilder.generarPorDias(data.get(choiceInventario.getSelectionModel().getSelectedItem()), tabla, decimalFormat, change);
							chartBuilder.generarPorDias(data.get(choiceInventario.getSelectionModel().getSelectedItem()), chartValue, categoryAxis);
							break;
						case SEMANAS:
							TableBuilder.generarPorDias(data.get(choiceInventario.getSelectionModel().getSelectedItem()), tabla, decimalFormat, change);
							chartBuilder.generarPorSemanas(data.get(choiceInventario.getSelectionModel().getSelectedItem()), chartValue, categoryAxis);
							break;
						case MESES:
							TableBuilder.generarPorMeses(limitar(data.get(choiceInventario.getSelectionModel().getSelectedItem())), tabla, decimalFormat, change,choiceBoxModo.getSelectionModel().getSelectedItem());
							chartBuilder.generarPorMeses(limitar(data.get(choiceInventario.getSelectionModel().getSelectedItem())), chartValue, categoryAxis,choiceBoxModo.getSelectionModel().getSelectedItem());
							break;
						case BIMESTRES:
						case TRIMESTRES:
						case SEMESTRES:
							TableBuilder.generarPorMeses(data.get(choiceInventario.getSelectionModel().getSelectedItem()), tabla, decimalFormat, change,choiceBoxModo.getSelectionModel().getSelectedItem());
							chartBuilder.generarPorMeses(data.get(choiceInventario.getSelectionModel().getSelectedItem()), chartValue, categoryAxis,choiceBoxModo.getSelectionModel().getSelectedItem());
							break;
						case ANIOS:
							TableBuilder.generarPorAnios(data.get(choiceInventario.getSelectionModel().getSelectedItem()), tabla, decimalFormat, change);
							chartBuilder.generarPorAnios(data.get(choiceInventario.getSelectionModel().getSelectedItem()), chartValue, categoryAxis);
							break;
						}
						break;
					case INVENTARIO_VENTACOMPRA:
						switch(choiceBoxModo.getSelectionModel().getSelectedItem()){
						case HORAS:
							TableBuilder.generarDataTimeName(dataTimeName, tabla, decimalFormat, change);
							chartBuilder.generarDataTimeName(dataTimeName,getFechaInicial(),getFechaFinal(),chartValue,categoryAxis);
							break;
						case AUTOMATICO:
							TableBuilder.generarAutomaticamenteName(dataName, tabla, decimalFormat, change);
							chartBuilder.generarAutomaticamenteName(dataName, chartValue, categoryAxis);
							break;
						case DIAS:
						case SEMANAS:
							TableBuilder.generarPorDiasNombre(dataName, tabla, decimalFormat, change);
							chartBuilder.generarPorDiasNombres(dataName, chartValue, categoryAxis);
							break;
						case MESES:
							TableBuilder.generarPorMesesNombre(limitarName(dataName), tabla, decimalFormat, change,choiceBoxModo.getSelectionModel().getSelectedItem());
							chartBuilder.generarPorMesesNombre(limitarName(dataName), chartValue, categoryAxis,choiceBoxModo.getSelectionModel().getSelectedItem());
							break;
						case BIMESTRES:
						case TRIMESTRES:
						case SEMESTRES:
							TableBuilder.generarPorMesesNombre(dataName, tabla, decimalFormat, change,choiceBoxModo.getSelectionModel().getSelectedItem());
							chartBuilder.generarPorMesesNombre(dataName, chartValue, categoryAxis,choiceBoxModo.getSelectionModel().getSelectedItem());
							break;
						case ANIOS:
							TableBuilder.generarPorAniosNombre(dataName, tabla, decimalFormat, change);
							chartBuilder.generarPorAniosNombres(dataName, chartValue, categoryAxis);
							break;
						}
						break;
					}

					// Same attachment step as in procesar, so popovers and extras survive a full
					// rebuild.
					if(valuePopOver){
						ChartEngine.addShowPopOver(chart,decimalFormat,pop,label);
					}
					if(extras){
						ChartEngine.addExtras(chart, decimalFormat, pop, label);
					}

					chartBuilder.analizeCollisionHover();
				}
		});
	}

	/**
	 * Crea el menu.
	 */
	public void createMenu(){
		// Called lazily from menu(). The checkbox states are copied from chartBuilder before any
		// listener is added, so copying them triggers nothing.
		System.out.println("Creando menu...");
		menu= new Menu(this);
		menu.getCheckBoxLabels().setSelected(chartBuilder.isEtiquetas());
		menu.getCheckBoxValores().setSelected(chartBuilder.isPopover());

	
		// Applies to the chart currently in the field, even after mutateChart. The category axis
		// is always kept unanimated, and only the chart and number axis follow the checkbox.
		menu.getCheckBoxAnimaciones().selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				System.out.println("Asignando animaciones: " +newValue);
				chart.setAnimated(newValue);
				categoryAxis.setAnimated(false);
				numberAxis.setAnimated(newValue);
			}
		});

		// Stores the flag so later rebuilds add the popover again, and applies the change to the
		// current chart at once.
		menu.getCheckBoxValores().selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable,
								Boolean oldValue, Boolean newValue) {
				System.out.println("Agregando PopOVer....");
				valuePopOver=newValue;
				if(newValue){
					ChartEngine.addShowPopOver(chart,decimalFormat,pop,label);
				}else{
					ChartEngine.removeShowPopOver(chart);
				}
			}
		});

		// Turning labels on needs a rebuild through procesar so the builder can draw them. Turning
		// them off only removes the existing hovers.
		menu.getCheckBoxLabels().selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable,
						Boolean oldValue, Boolean newValue) {
				System.out.println("Agregando Etiquetas");
				chartBuilder.setEtiquetas(newValue);
				if(newValue){
					procesar();
				}else{
					chartBuilder.dropHovers();
				}
			}
		});

		// Any change to the totals setting rebuilds the visible view with the new setting.
		menu.getCheckBoxTotales().selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable,
						Boolean oldValue, Boolean newValue) {
				chartBuilder.setIgnorarTotales(newValue);
				procesar();
			}
		});
	}


	public XYChart<String, Number> getGrafica(){
		return chart;
	}

	public void selectChart(){
		// Selects the Gráfica tab, the first tab added.
		tabPane.getSelectionModel().selectFirst();
	}

	public XYChart<String, Number> getChart() {
		return chart;
	}

	public TableView<TableViewData> getTable() {
		return tabla;
	}

	public CategoryAxis getCategoryAxis() {
		return categoryAxis;
	}

	public HBox getToolBar(){
		return hboxMenu;
	}

	public HBox getChartContainer() {
		return hboxGrafica;
	}

	public Modo getLastModo() {
		return lastmodo;
	}

	public ChartBuilder getChartBuilder() {
		return chartBuilder;
	}

	public NumberAxis getNumberAxis() {
		return numberAxis;
	}

	public ChartDatePicker getPicker() {
		return datePicker;
	}

	public boolean isPorHoras() {
		return porHoras;
	}

	public void setPorHoras(boolean value) {
		porHoras = value;
	}

	public boolean isAnimaciones() {
		return animaciones;
	}

	public ObservableValue<? extends ObservableList<Series<String, Number>>> getChartValue() {
		return chartValue;
	}

	@Override
	public Menu getMenu() {
		return menu;
	}

	@Override
	public Pane getRoot() {
		return this;
	}

	@Override
	public TabPane getTabPaneContenido() {
		return tabPane;
	}

	public JFrame getMainFrame(){
		return mainFrame;
	}
	public DecimalFormat getPattern(){
		return decimalFormat;
	}	

	@Override
	public SimpleBooleanProperty getProperty() {
		return generar;
	}


	@Override
	public boolean isPorMeses() {
		if(choiceBoxModo.getSelectionModel().getSelectedItem()==Modo.MESES){
			return true;
		}else{
			return false;
		}
	}


	public ChoiceBox<Integer> getChoiceDia() {
		return choiceDia;
	}


	public ChoiceBox<Modo> getChoiceBoxModo() {
		return choiceBoxModo;
	}

	/**
	 * Vacía la gráfica, sus categorías y la tabla.
	 */
	public void drop(){
		// Clearing listData also empties the chart through the binding. Categories are cleared so
		// old period labels do not stay on the axis.
		listData.clear();
		categoryAxis.getCategories().clear();
		tabla.getItems().clear();
	}

	/**
	 * Como drop, y además oculta el PopOver del punto que ya no existe.
	 */
	public void clean(){
		pop.hide();
		drop();
	}

	/**
	 * Returns a new ArrayList in the original order and leaves the input unchanged; an empty input
	 * gives an empty list. The bound T extends Data lets the DataName helpers reuse it.
	 */
	private <T extends Data> ArrayList<T> filtrar(ArrayList<T> lista, Predicate<Data> condicion){
		return lista.stream().filter(condicion).collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * Para MESES: deja de cada mes solo los días hasta el elegido en choiceDia.
	 */
	public ArrayList<Data> limitar(ArrayList<Data> lista){
		// With choiceDia at 15, a row on the 15th is kept and one on the 16th is dropped. At 31,
		// every row is kept.
		return filtrar(lista, d -> d.getDate().getDayOfMonth()<=choiceDia.getValue());
	}

	public ArrayList<DataName> limitarName(ArrayList<DataName> lista){
		return filtrar(lista, d -> d.getDate().getDayOfMonth()<=choiceDia.getValue());
	}

	/**
	 * Deja solo las fechas de desde a hasta.
	 */
	public ArrayList<Data> dropToDay(ArrayList<Data> lista,LocalDate desde,LocalDate hasta){
		// Both ends are inclusive. With desde on the 1st and hasta on the 31st of a month, rows on
		// the 1st and 31st are kept, and a row on the next day is dropped.
		return filtrar(lista, d -> !d.getDate().isBefore(desde) && !d.getDate().isAfter(hasta));
	}

	public ArrayList<DataName> dropToDayName(ArrayList<DataName> lista,LocalDate desde,LocalDate hasta){
		return filtrar(lista, d -> !d.getDate().isBefore(desde) && !d.getDate().isAfter(hasta));
	}

	public void initChartChoice(ChoiceBox<Grafica> choice){
		// Items follow the declaration order of Grafica; the index 2 selected in the constructor
		// refers to this order.
		choice.getItems().setAll(Grafica.values());
	}

	/**
	 * Cambia la gráfica por una del tipo elegido, con los mismos ejes, y la vuelve a llenar.
	 */
	public void mutateChart(ChoiceBox<Grafica> choice){
		// Any Grafica value without its own case gets a LineChart.
		XYChart<String, Number> nueva;
		switch(choice.getSelectionModel().getSelectedItem()){
		case BARRAS:
			nueva= new BarChart<>(categoryAxis,numberAxis);
			break;
		case AREA:
			nueva= new AreaChart<>(categoryAxis,numberAxis);
			break;
		case DISPERSION:
			nueva= new ScatterChart<>(categoryAxis,numberAxis);
			break;
		case BARRAS_APILADAS:
			nueva= new StackedBarChart<>(categoryAxis,numberAxis);
			break;
		case AREA_APILADA:
			nueva= new StackedAreaChart<>(categoryAxis,numberAxis);
			break;
		default:
			nueva= new LineChart<>(categoryAxis,numberAxis);
		}
		// listData is cleared while the old chart is still bound, so it removes its series. The
		// old chart is then unbound and given its own empty list; otherwise it would keep
		// following listData and receive the new series too.
		listData.clear();
		chart.dataProperty().unbind();
		chart.setData(FXCollections.observableArrayList());
		nueva.setTitle(chart.getTitle());
		nueva.setAnimated(chart.getAnimated());
		// The new chart takes the old chart's position in the container, so the menu, if shown,
		// stays after it.
		hboxGrafica.getChildren().set(hboxGrafica.getChildren().indexOf(chart), nueva);
		HBox.setHgrow(nueva, Priority.ALWAYS);
		// The field is updated before binding, so listeners and getters that read chart see the
		// new one. procesar then fills it.
		chart= nueva;
		chart.dataProperty().bind(chartValue);
		procesar();
	}

	/**
	 * Muestra u oculta el menú de configuración junto a la gráfica.
	 */
	public void menu(){
		// Builds the menu on first use, then adds it beside the chart or removes it on each call.
		// It runs on the FX thread because it changes the scene graph.
		Platform.runLater(() -> {
			if(menu==null){
				createMenu();
			}
			if(hboxGrafica.getChildren().contains(menu)){
				hboxGrafica.getChildren().remove(menu);
			}else{
				hboxGrafica.getChildren().add(menu);
			}
		});
	}

	/**
	 * Nombres de los ejes; los importes con el formato de la moneda.
	 */
	public void setUpAxis(){
		categoryAxis.setLabel("Periodo");
		numberAxis.setLabel("Importe");
		// Tick labels use the same decimalFormat as the table and popovers, so axis amounts match
		// the rest of the pane.
		numberAxis.setTickLabelFormatter(new StringConverter<Number>() {

			@Override
			public String toString(Number numero) {
				return decimalFormat.format(numero);
			}

			@Override
			public Number fromString(String texto) {
				return null;
			}
		});
	}

	public void loadCss(){
		// Loaded from the classpath. If the resource is missing, getResource returns null; since
		// this runs inside the constructor's try, the failure is logged there.
		getStylesheets().add(getClass().getResource("/jalralio/searticulose/resources/estadisticas.css").toExternalForm());
	}

	/**
	 * Menú contextual de la tabla para copiar la fila elegida.
	 */
	public void setContextMenuTable(TableView<TableViewData> tabla){
		// Copies the selected row as one line of period, name and formatted amount, separated by
		// tabs. Nothing is copied when no row is selected.
		MenuItem copiar= new MenuItem("Copiar");
		copiar.setOnAction(e -> {
			TableViewData fila= tabla.getSelectionModel().getSelectedItem();
			if(fila!=null){
				ClipboardContent contenido= new ClipboardContent();
				contenido.putString(fila.getPeriodo()+"\t"+fila.getNombre()+"\t"+decimalFormat.format(fila.getImporte()));
				Clipboard.getSystemClipboard().setContent(contenido);
			}
		});
		tabla.setContextMenu(new ContextMenu(copiar));
	}

	
}
