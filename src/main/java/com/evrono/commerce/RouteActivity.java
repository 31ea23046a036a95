/*
 * Runs a two-tab route visit screen. Tab 1 lists the customers of the route chosen in a spinner. A
 * tap on a row, once confirmed, starts a visit on tab 2; when GPS collection is on, the visit must
 * start within 15 meters of the customer. Finishing the visit saves a BSVISIT record, queues it
 * for transfer, returns to tab 1 and reloads the list. A visit to a customer outside the route
 * starts from a CustomersActivity result. Cllogicalref, the visit start stamps, routeId, gpsclass
 * and the enabled state of btnVisit are shared across these steps.
 */
package com.evrono.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.evrono.commerce.Class.ClcardInfo;
import com.evrono.commerce.Class.Filter;
import com.evrono.commerce.Class.GPSTracker;
import com.evrono.commerce.Class.IconClass;
import com.evrono.commerce.Class.Kart;
import com.evrono.commerce.Class.MenuClass;
import com.evrono.commerce.Class.columInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteActivity extends Activity implements OnClickListener {

	TabHost tabHost;
	Menu currentMenu;

	/* tc rota ziyaretleri icin glb degiskenler */
	Integer Cllogicalref = 0;
	/**
	 * Display name of the customer in the current visit, shown in tvClName and passed to
	 * CustomerInfoActivity. Cllogicalref pairs with it; while Cllogicalref is 0, all three tab 2
	 * buttons do nothing.
	 */
	String ClDefinition_;
	TableLayout tlCariler;
	/**
	 * Set by the route spinner. The visited-today lookup uses it, and saveVisit writes it as
	 * ROUTEREF.
	 */
	int routeId = 0;
	/**
	 * Start date and start time (a Helper.TimeCalc result) of the current visit. They are set when
	 * a visit starts and saveVisit writes them as BEGINDATE_ and BEGINTIME, so a visit must start
	 * before it is saved.
	 */
	Date baslamaTarihi;
	Integer baslamaSaati;
	/**
	 * When true, a route visit needs a GPS fix within 15 meters of the customer, and setLocation
	 * shows the settings alert when no location is available.
	 */
	boolean gpsVeriToplama;
	boolean nonVisit;
	gpsClass gpsclass;
	/**
	 * Its enabled state also works as a flag. A route visit disables it and an out-of-route visit
	 * leaves it enabled, so saveVisit writes NONVISIT only for out-of-route visits.
	 */
	Button btnVisit;
	// last highlighted row, restored by RenkAyarla
	TableRow renkTableRow;

	/* tc rota ziyaretleri icin glb degiskenler */

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);

		// Coordinates start at 0/0, which the rest of the class treats as having no fix.
		gpsclass = new RouteActivity.gpsClass();

		getActionBar().setTitle("Rut İşlemleri");

		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(HomeActivity.themeColor)));

		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();

		// Tab 1
		TabSpec firstTabSpec = tabHost.newTabSpec("tag1");
		firstTabSpec.setContent(R.id.Tab1);
		firstTabSpec.setIndicator("1. Adım");
		tabHost.addTab(firstTabSpec);

		// Tab 2
		TabSpec secondTabSpec = tabHost.newTabSpec("tag1");
		secondTabSpec.setContent(R.id.Tab2);
		secondTabSpec.setIndicator("2. Adım");
		tabHost.addTab(secondTabSpec);
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String arg0) {
				setTabColor(tabHost);
			}
		});

		// The listener only fires on a change, so the first tab is colored here.
		setTabColor(tabHost);

		// rota
		findViewById(R.id.btClientInfo).setOnClickListener(this);
		findViewById(R.id.btVisitFinish).setOnClickListener(this);
		findViewById(R.id.btnFast).setOnClickListener(this);

		// Tab 2 stays disabled until a visit starts; currentTab handles all later tab switching.
		tabHost.getTabWidget().getChildAt(1).setEnabled(false);
		tlCariler = (TableLayout) findViewById(R.id.roueteClcardList);

		Spinner spRoute = (Spinner) findViewById(R.id.spRota);

		// Each spinner item is a Kart for the current user; its toString text is matched against
		// the day name below.
		ArrayAdapter<Kart> adRoute = new ArrayAdapter<Kart>(this,
				android.R.layout.simple_spinner_item,

				TransferService.databaseadapter.getRoute(
						HomeActivity.userInfo.Id, null));
		adRoute.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spRoute.setAdapter(adRoute);

		spRoute.setOnItemSelectedListener( new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Every selection, including the initial one, rebuilds the customer list for the
				// route.
				routeId = ((Kart) parent.getAdapter().getItem(pos)).getID();
				CariSelected(routeId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Preselects the first route whose label starts with today's day name, for example a label
		// beginning with "SALI" on a Tuesday. If no label matches, the spinner keeps its default
		// selection.
		for (int i = 0; i < spRoute.getCount(); i++)
			if (adRoute.getItem(i).toString().startsWith(getDayName())) {
				spRoute.setSelection(i);
				break;
			}

		// GPS verisi alınıp alınmayacakğının parametresi.
		try {
			// Any failure here leaves gpsVeriToplama false, so every GPS check is skipped.
			HashMap h1 = new HashMap();

			h1.put("message_num1", 33);
			gpsVeriToplama = TransferService.databaseadapter
					.getNumaratorValue(h1).contains("EVET");
		} catch (Exception ex) {
		}

		// The out-of-route button is shown only when the work info row with MESSAGE_NUM 34
		// contains EVET.
		nonVisit = TransferService.databaseadapter.getStringValue(
				"BS_TERMINAL_WORKINFO", TransferService.databaseadapter
						.getWorkValueName(), "MESSAGE_NUM=?",
				new String[] { "34" }).trim().contains("EVET");
		btnVisit = ((Button) findViewById(R.id.btnNonVisit));
		// The new id also serves as the request code, which onActivityResult matches.
		btnVisit.setId(R.id.your_button_id); // you may use any integer here
		btnVisit.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intentGetMessage = new Intent(getApplicationContext(),CustomersActivity.class);
								// The chosen customer comes back in the clcard_logicalref and
								// clcard_definition_ extras, which onActivityResult reads.
								intentGetMessage.putExtra("SelectFor", true);
								startActivityForResult(intentGetMessage,btnVisit.getId());
							}
						});
		// INVISIBLE hides the button but keeps its space in the layout.
		btnVisit.setVisibility(nonVisit ? View.VISIBLE : View.INVISIBLE);

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result from the out-of-route button is handled. btnVisit is not disabled on
		// this path, so the saved visit gets NONVISIT.
		if (resultCode == RESULT_OK && requestCode == R.id.your_button_id) {
			Cllogicalref = data.getIntExtra("clcard_logicalref", 0);
			ClDefinition_ = data.getStringExtra("clcard_definition_");
				((TextView) this.findViewById(R.id.tvClName))
						.setText(ClDefinition_);
			// The out-of-route visit starts now, on tab 2, as a route visit does.
			if (Cllogicalref != 0) {
				currentTab(1);
				baslamaTarihi = new Date();
				// The start stamps match the ones a route row sets, so saveVisit treats both kinds
				// of visit the same way.
				baslamaSaati = Helper.TimeCalc(new SimpleDateFormat("HH:mm:ss").format(new Date()));
			}
		}
	}

	/**
	 * Returns the uppercase Turkish name of today's weekday, which is the prefix onCreate looks
	 * for in route labels.
	 */
	String getDayName() {
		String weekDay = "";
		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

		if (Calendar.MONDAY == dayOfWeek) {
			weekDay = "PAZARTESİ";// MONDAY
		} else if (Calendar.TUESDAY == dayOfWeek) {
			weekDay = "SALI";// TUESDAY
		} else if (Calendar.WEDNESDAY == dayOfWeek) {
			weekDay = "ÇARŞAMBA";// WEDNESDAY
		} else if (Calendar.THURSDAY == dayOfWeek) {
			weekDay = "PERŞEMBE";// THURSDAY
		} else if (Calendar.FRIDAY == dayOfWeek) {
			weekDay = "CUMA";// FRIDAY
		} else if (Calendar.SATURDAY == dayOfWeek) {
			weekDay = "CUMARTESİ";// SATURDAY
		} else if (Calendar.SUNDAY == dayOfWeek) {
			weekDay = "PAZAR";// SUNDAY
		}
		return weekDay;
	}

	/**
	 * Paints every tab the theme color with white titles, then paints the current tab a fixed
	 * green. It runs on every change, so the previous tab loses its highlight.
	 */
	public void setTabColor(TabHost tabhost) {
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			tabhost.getTabWidget()
					.getChildAt(i)
					.setBackgroundColor(
							Color.parseColor(HomeActivity.themeColor));
			// unselected
			((TextView) tabhost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title)).setTextColor(Color
					.parseColor("#ffffff")); // unselected Tabs

		}

		tabhost.getTabWidget()
				.getChildAt(tabhost.getCurrentTab())
				.setBackgroundColor(Color.parseColor("#FF8CB39F")); // selected

	}

	// sayfa secımı
	void currentTab(Integer tabNr) {
		// Disables every tab and enables only the target. The user cannot switch tabs by tapping;
		// for example, after currentTab(1), tab 0 stays disabled until currentTab(0) runs.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).setEnabled(false);
		}
		tabHost.getTabWidget().getChildAt(tabNr).setEnabled(true);
		tabHost.setCurrentTab(tabNr);
	}

	// seçilen rotanin tc larini listeler.
	void CariSelected(Integer Routeref) {

		otoID = 1;

		// Clears the old header and rows. If the route has no customers, the table stays empty,
		// with no header.
		tlCariler.removeAllViews();
		List<columInfo> columInfos = new ArrayList<columInfo>();

		// The name fields col1 to col3 serve as JSON keys. Width 0 hides the logical reference
		// column, but its view still holds the value that the row click reads back.
		columInfos.add(new columInfo("Kodu", "col1", 200, false, ""));
		columInfos.add(new columInfo("Ünvanı", "col2", 500, false, ""));
		columInfos.add(new columInfo("Logicalref", "col3", 0, false, ""));

		// An empty code list adds no filter. Otherwise the list is put into the IN clause as it
		// is.
		String cyphCode = TransferService.databaseadapter.CyphCodeSelect(26,
				HomeActivity.userInfo.userId);

		String tmpSqlstr = "SELECT CLCARD.LOGICALREF, CLCARD.CODE, CLCARD.DEFINITION_ FROM CLCARD, ROUTETRS "
				+ "WHERE (CLCARD.LOGICALREF = ROUTETRS.CLIENTREF) AND (ROUTETRS.ROUTEREF = "
				+ Routeref
				+ ") "
				+ (cyphCode.length() == 0 ? " "
						: " AND (CLCARD.CYPHCODE IN (" + cyphCode + ") ) ");

		// Rows follow the route's line order, so the table lists stops in route sequence.
		tmpSqlstr += "ORDER BY ROUTETRS.LINENO_";

		JSONArray satirlar = new JSONArray();

		Cursor tmpDataRow = TransferService.databaseadapter.rawQuery(
				tmpSqlstr, null);

		// Builds one JSON object per cursor row. A JSONException silently drops that row.
		if (tmpDataRow.moveToFirst()) {
			do {
				try {
					JSONObject satir = new JSONObject();

					satir.put(columInfos.get(0).name, tmpDataRow
							.getString(tmpDataRow.getColumnIndex("CODE")));
					satir.put(columInfos.get(1).name, tmpDataRow
							.getString(tmpDataRow.getColumnIndex("DEFINITION_")));
					satir.put(columInfos.get(2).name, tmpDataRow
							.getString(tmpDataRow.getColumnIndex("LOGICALREF")));

					satirlar.put(satir);
				} catch (JSONException e) {
				}
			} while (tmpDataRow.moveToNext());
		}
		tmpDataRow.close();

		if (satirlar.length() != 0) {
			RaporlaTools(columInfos, satirlar);
		}

	}

	/**
	 * Adds a header row, then one clickable row per JSON object. The view ids come from the shared
	 * tvId counter, which keeps growing across reloads because CariSelected never resets it.
	 */
	void RaporlaTools(List<columInfo> cols, JSONArray jArra) {
		// All the work is done in the constructor: it builds the header, a "G " cell for the color
		// box column plus one cell per column, and adds it to the table.
		class CarihareketColEkle {

			public CarihareketColEkle(Context contextt) {

				try {
					TableRow rowHeader = new TableRow(contextt);

					TextView ID = new TextView(contextt);
					ID.setLayoutParams(new TableRow.LayoutParams(
							TableRow.LayoutParams.FILL_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT, 1f));
					ID.setText("G ");

					ID.setTextColor(Color.WHITE);
					rowHeader.addView(ID);
					rowHeader.setBackgroundColor(Color.LTGRAY);

					for (int i = 0; i < cols.size(); i++) {
						TextView tv = new TextView(contextt);
						tv.setLayoutParams(new TableRow.LayoutParams(
								TableRow.LayoutParams.FILL_PARENT,
								TableRow.LayoutParams.WRAP_CONTENT, 1f));

						tv.setHeight(105);
						tv.setGravity(Gravity.CENTER_VERTICAL);

						tv.setText(cols.get(i).dispName);

						tv.setId(tvId);
						tv.setTextColor(Color.WHITE);
						// Hidden columns use GONE, but the view is still added, so child indexes
						// line up with column indexes plus one.
						if (cols.get(i).width == 0)
							tv.setVisibility(View.GONE);

						rowHeader.addView(tv);
						tvId++;
					}

					tlCariler.addView(rowHeader);

				} catch (Exception e) {
				}
			}
		}

		int satirSayisi = 0;
		int rowColor = Color.BLACK;
		CarihareketColEkle carihareketColEkle = new CarihareketColEkle(this);

		// Takes a fresh position once, before the rows, so each row can show its distance.
		setLocation();

		try {

			for (int i = 0; i < jArra.length(); i++) {

				// Child order per row: 0 is the color box, 1 the code, 2 the name with its
				// distance line, 3 the hidden logical reference. The click handler depends on
				// indexes 2 and 3.
				final TableRow row = new TableRow(this);

				row.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {

						new AlertDialog.Builder(RouteActivity.this)
								.setMessage("Ziyareti Başlat")
								.setPositiveButton("Tamam",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												currentTab(1);

												setLocation();

												btnVisit.setEnabled(false);

												Cllogicalref = 0;
												ClDefinition_ = "";

												try {
													// The name cell holds the name, then "\r\n", then
													// the distance. For "Shop A\r\n< 12 m >", the split
													// keeps "Shop A".
													ClDefinition_ = ((TextView) row
															.getChildAt(2))
															.getText()
															.toString()
															.split("\r\n")[0]
															.trim();

													// If parsing fails, Cllogicalref stays 0, and the
													// tab 2 buttons then ignore clicks.
													Cllogicalref = Integer
															.parseInt(((TextView) row
																	.getChildAt(3))
																	.getText()
																	.toString()
																	.trim());

													((TextView) findViewById(R.id.tvClName))
															.setText(ClDefinition_);
												} catch (Exception e) {
												}

												// With no fix, the visit goes back to tab 0.
												// Otherwise only a distance above 0 and at most 15
												// meters passes: 9.6 puts the coordinates in the
												// title, while 20 or exactly 0 goes back to tab 0
												// and re-enables btnVisit.
												if (gpsVeriToplama) {

													if (gpsVeriToplama
															&& gpsclass.latitude == 0
															&& gpsclass.longitude == 0) {
														Utils.makeText(
																RouteActivity.this,
																"Gps Bilgileri Alınamadı! ");
														currentTab(0);
														btnVisit.setEnabled(true);
													} else {
														float distValue = minimumDistance(
																gpsclass.latitude,
																gpsclass.longitude,
																Cllogicalref);

														if (distValue != 0
																&& distValue <= 15) {
															getActionBar()
																	.setTitle(
																			"Rut İşlemleri ["
																					+ gpsclass.latitude
																					+ ":"
																					+ gpsclass.longitude
																					+ "]");
														} else {
															Utils.makeText(
																	RouteActivity.this,
																	"Kapsam alanı dışındasınız ! (En az 15 Metre)");
															currentTab(0);
															btnVisit.setEnabled(true);
														}
													}
												}

												// The start stamps are set after the GPS checks on
												// every path, and the visit note is cleared for the
												// new visit.
												baslamaTarihi = new Date();
												baslamaSaati = Helper
														.TimeCalc(new SimpleDateFormat(
																"HH:mm:ss")
																.format(new Date()));
												((EditText) findViewById(R.id.etVisitContent))
														.setText("");

											}
										}).setNegativeButton("Vazgeç", null)
								.show();

						// The dialog does not block, so the highlight changes as soon as the row
						// is tapped. RenkAyarla repaints the previous row first, then this row
						// turns orange.
						new RenkAyarla(RouteActivity.this, view);
						view.setBackgroundColor(Color.rgb(245, 92, 44));

					}
				});

				// renk kutusu görünüyor.
				TextView tvColor = new TextView(this);
				tvColor.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT, 1f));

				tvColor.setWidth(10);
				tvColor.setHeight(75);

				// Looks up a BSVISIT record for this route, this customer and today, using the
				// same yyyy-MM-dd format saveVisit writes to DATE_. A non-zero result paints the
				// color box yellow.
				Integer ziyaretEdildi = TransferService.databaseadapter
						.getIntValue(
								"BSVISIT",
								"LOGICALREF",
								"ROUTEREF=? AND CLIENTREF=? AND DATE_=?",
								new String[] {
										String.valueOf(routeId),
										jArra.getJSONObject(i).getString("col3"),
										new SimpleDateFormat("yyyy-MM-dd").format(new Date()) });

				if (ziyaretEdildi != 0) // visited today
					tvColor.setBackgroundColor(Color.YELLOW);

				row.addView(tvColor);

				otoID++;

				Integer cariRefi = Integer.valueOf(jArra.getJSONObject(i)
						.getString(cols.get(2).name));
				// Stays null when there is no fix; otherwise it holds the rounded distance in
				// meters to the customer's stored coordinates.
				Integer distValue = null;
				if (gpsclass.latitude != 0 && gpsclass.longitude != 0) {
					distValue = Math.round(minimumDistance(gpsclass.latitude,
							gpsclass.longitude, cariRefi));

				}
				for (int j = 0; j < cols.size(); j++) {
					TextView tv = new TextView(this);
					tv.setLayoutParams(new TableRow.LayoutParams(
							TableRow.LayoutParams.FILL_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT, 1f));

					tv.setHeight(175);
					tv.setGravity(Gravity.CENTER_VERTICAL);

					if (cols.get(j).rightjustify) {
						tv.setGravity(Gravity.RIGHT);
					}

					// Each cell shows its value and a line break; only the col2 cell adds the "< n
					// m >" distance text.
					tv.setText(jArra.getJSONObject(i).getString(
							cols.get(j).name)
							+ "\r\n"
							+ ((cols.get(j).name.equals("col2")) ? ("< "
									+ distValue + " m >") : ""));

					tv.setId(tvId);
					tv.setTextColor(Color.WHITE);
					if (cols.get(j).width == 0)
						tv.setVisibility(View.GONE);

					row.addView(tv);
					tvId++;
				}

				// rowColor starts as black, so the first data row is dark gray and the rows then
				// alternate.
				if (rowColor == Color.BLACK) {
					rowColor = Color.DKGRAY;
					row.setBackgroundColor(Color.DKGRAY);
				} else {
					rowColor = Color.BLACK;
					row.setBackgroundColor(Color.BLACK);
				}

				tlCariler.addView(row);

				satirSayisi++;

			}

			Toast.makeText(this, satirSayisi + " tane satır listelendi",
					Toast.LENGTH_LONG).show();

		} catch (OutOfMemoryError ex) {
			Toast.makeText(this, "Hata : " + ex.toString(), Toast.LENGTH_SHORT)
					.show();
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_route, menu);
		currentMenu = menu;
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (tlCariler != null)
			tlCariler.removeAllViews();

	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	// rota olayları
	int otoID = 1;
	int tvId = 0;

	/**
	 * Holds the last position that setLocation read. 0/0 means no fix yet.
	 */
	class gpsClass {
		public double latitude = 0;
		public double longitude = 0;

		public gpsClass() {
			latitude = 0f;
			longitude = 0f;
		}
	}

	@Override
	public void onClick(View view) {
		// Each of the three buttons does nothing until a customer is chosen.
		switch (view.getId()) {
		case R.id.btClientInfo:
			if (Cllogicalref != 0) {
				Intent intent = new Intent(this.getApplicationContext(),
						com.evrono.commerce.CustomerInfoActivity.class);
				intent.putExtra("clcard_logicalref", Cllogicalref);
				intent.putExtra("clcard_definition_", ClDefinition_);
				startActivity(intent);
			}
			break;
		case R.id.btnFast:
			if (Cllogicalref != 0) {
				// The menu must be registered on the view before openContextMenu can show it.
				registerForContextMenu(view);
				openContextMenu(view);
			}
			break;
		case R.id.btVisitFinish:
			if (Cllogicalref != 0) {
				// On success, the screen goes back to tab 1 and the list is rebuilt, which also
				// turns the visited row's box yellow.
				if (saveVisit() == true) {
					currentTab(0);


					getActionBar().setTitle("Rut İşlemleri");
					btnVisit.setEnabled(true);
					CariSelected(routeId);

				}

				else
					Utils.makeText(this, "Kayıtta bir sorun oluştu");
			}

			break;

		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("İşlemler");
		// Keeps only the six menu entries with the listed ids. Each entry's id becomes its menu
		// item id, which onContextItemSelected passes on.
		List<MenuClass> menuClasses = new IconClass().getAllMenu();

		menuClasses = Filter.filter(menuClasses, new Predicate<MenuClass>() {
			@Override
			public boolean apply(MenuClass c) {
				return (c.getId().equals(19) || c.getId().equals(17)
						|| c.getId().equals(35)
						|| c.getId().equals(29)
						|| c.getId().equals(32)
						|| c.getId().equals(33)
				);
			}
		});

		for (MenuClass menuClass : menuClasses) {
			menu.add(0, menuClass.getId(), 0, menuClass.getExplain());
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		IconClass iconClass = new IconClass();

		// The ClcardInfo is built only to read back its logicalref, which equals Cllogicalref.
		iconClass.addFiche(this, item.getItemId(),

				new ClcardInfo(Cllogicalref, ClDefinition_, "", "").logicalref);

		return true;
	}


	/**
	 * Computes the haversine great-circle distance with the Earth radius in miles, converts to
	 * meters using 1609 per mile, and truncates to a whole number.
	 */
	double distanceBetweenTwoPoint(double startPointLat, double startPointLong,
			double endPointLat, double endPointLong) {

		double EARTH_RADIUS = 3958.75;
		double dLat = Math.toRadians((endPointLat - startPointLat));
		double dLng = Math.toRadians((endPointLong - startPointLong));

		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(startPointLat))
				* Math.cos(Math.toRadians(endPointLat)) * Math.sin(dLng / 2)
				* Math.sin(dLng / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		double dist = EARTH_RADIUS * c;

		final double METER_CONVERSION = 1609.00;
		return (int) (dist * METER_CONVERSION);
	}

	/**
	 * Returns the distance in meters computed by Android's Location.distanceTo.
	 */
	float Distance(double sLat1, double sLng1, double eLat2, double eLng2) {

		Location locationA = new Location("point A");

		locationA.setLatitude(sLat1);
		locationA.setLongitude(sLng1);

		Location locationB = new Location("point B");

		locationB.setLatitude(eLat2);
		locationB.setLongitude(eLng2);

		return locationA.distanceTo(locationB);

	}

	/**
	 * Reads the customer's stored coordinate strings from CLCARD. An empty value counts as 0.0,
	 * and a non-numeric one makes Double.valueOf throw.
	 */
	float minimumDistance(double sLat1, double sLng1, Integer clcardLref) {

		String lati = TransferService.databaseadapter.getStringValue("CLCARD",
				"LATITUTE", "LOGICALREF=?",
				new String[] { String.valueOf(clcardLref) });
		String longi = TransferService.databaseadapter.getStringValue("CLCARD",
				"LONGITUDE", "LOGICALREF=?",
				new String[] { String.valueOf(clcardLref) });

		double destlati = (lati.length() != 0.0 ? Double.valueOf(lati) : 0.0);
		double destlongi = (longi.length() != 0.0 ? Double.valueOf(longi): 0.0);

		return Distance(sLat1, sLng1, destlati, destlongi);
	}

	GPSTracker gps;

	/**
	 * Builds a new GPSTracker on each call. When no location is available, the previous gpsclass
	 * values remain, and the settings alert appears only if GPS collection is on.
	 */
	void setLocation() {
		gps = new GPSTracker(this);

		if (gps.canGetLocation()) {
			gpsclass.latitude = gps.getLatitude();
			gpsclass.longitude = gps.getLongitude();
		} else {
			if (gpsVeriToplama)
				gps.showSettingsAlert();
		}
	}

	/**
	 * Returns true only when the BSVISIT insert returns a positive id and a transfer entry has
	 * been queued; a JSONException makes it return false.
	 */
	boolean saveVisit() {

		JSONObject valInsUp = new JSONObject();
		boolean tmpBool = false;

		try {
			valInsUp.put("TRCODE", 71);
			valInsUp.put("DATE_",
					new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			valInsUp.put("TIME",
					Helper.TimeCalc(new SimpleDateFormat("HH:mm:ss")
							.format(new Date())));
			valInsUp.put("CLIENTREF", Cllogicalref);
			valInsUp.put("BEGINDATE_",
					new SimpleDateFormat("yyyy-MM-dd")
							.format(baslamaTarihi));
			valInsUp.put("BEGINTIME", baslamaSaati);
			valInsUp.put("ENDDATE",
					new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			valInsUp.put("ENDTIME",
					Helper.TimeCalc(new SimpleDateFormat("HH:mm:ss")
							.format(new Date())));

			String tmpStr = ((EditText) findViewById(R.id.etVisitContent))
					.getText().toString().trim();
			// Trims the visit note to its first 254 characters; a 300-character note keeps 254.
			if (tmpStr.length() > 254)
				tmpStr = tmpStr.substring(0, 254);
			valInsUp.put("VISITCONTENT", tmpStr);
			valInsUp.put("ROUTEREF", routeId);
			valInsUp.put("GUID", UUID.randomUUID().toString().toUpperCase());
			valInsUp.put("SALESMANREF", HomeActivity.userInfo.Id);

			valInsUp.put("LATITUDE", gpsclass.latitude);
			valInsUp.put("LONGITUDE", gpsclass.longitude);
			// Only out-of-route visits leave btnVisit enabled, so only they are saved with
			// NONVISIT 1.
			if (btnVisit.isEnabled())
				valInsUp.put("NONVISIT", 1);

			Integer lineId = TransferService.databaseadapter.insertSmart(
					"BSVISIT", valInsUp);

			if (lineId > 0) {
				// The transfer entry gets 0 when the send type is automatic, otherwise -1.
				TransferService.databaseadapter
						.insertTransfer(
								lineId,
								"BSVISIT",
								(TransferService.databaseadapter.getSendType() == DataBaseAdapter.sendType.automatic ? 0
										: -1));
				tmpBool = true;
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return tmpBool;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null user code sends the user back to HomeActivity.
		if (HomeActivity.userInfo.Code == null)
			Utils.startActivityAfterCleanup(this, HomeActivity.class);
	}

}
