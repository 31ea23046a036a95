/*
 * Shows a paged, searchable, sortable list of customer cards (ClcardInfo) read from the local
 * database through TransferService.databaseadapter, 150 rows per query. onCreate loads the first
 * page into myAdapter. When the last row becomes visible and fewer rows are loaded than
 * getRecordCount reports, onScroll calls addItems, which advances page and offset and runs
 * MyAsyncTask to append the next page. The search text (likeName) and sort field (sortFieldName)
 * are shared by every page query, so changing either cancels any running task, resets page to 0
 * and replaces the adapter. A row tap returns the card to the caller in picker mode (SelectFor),
 * or else opens CustomerInfoActivity or starts a fiche through IconClass.
 */
package com.evrono.commerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.evrono.commerce.Class.ClcardInfo;
import com.evrono.commerce.Class.Filter;
import com.evrono.commerce.Class.IconClass;
import com.evrono.commerce.Class.MenuClass;
import com.evrono.commerce.Class.MenuInfo;

import java.util.ArrayList;
import java.util.List;

public class CustomersActivity  extends Activity implements AbsListView.OnScrollListener {
    /**
     * Replaced on each search or sort change; MyAsyncTask appends into whichever adapter this
     * field holds when it finishes.
     */
    private ArrayAdapter myAdapter;
    private ListView myListView;
    private View footerView;
    /**
     * Last paging task; addItems starts a new one only when this is null or no longer RUNNING.
     */
    private AsyncTask<Integer, Void, ArrayList<ClcardInfo>> myTask;
    /**
     * Picker mode, read from the intent: a tap returns the card with RESULT_OK, balances are
     * blanked and context-menu choices do nothing.
     */
    boolean SelectFor = false;
    /**
     * When true, each row's icon is shown and opens the context menu; otherwise the icon is made
     * invisible.
     */
    boolean fastButton= false;

    private int page_rows = 150;
    private int page = 0;
    /**
     * Row offset of the current page, always page * page_rows; createItems turns it into the
     * "offset,count" limit, e.g. page 2 gives "300,150".
     */
    private int offset = page_rows * page;
    /**
     * Current search text, used by both the count query and the page query; "" means no filter.
     */
    String likeName = "";
    /**
     * Row used by onContextItemSelected, set by the row icon click or by the context menu info; -1
     * until one of them runs.
     */
    Integer listPosition = -1;
    private String sortFieldName = "DEFINITION_";
    /**
     * Decides whether the balance line is shown; onCreate sets it once from numerator 81.
     */
    boolean customerBalanceView= false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customers);
        Utils.actionBarSetup(getActionBar(), "");

        SelectFor = getIntent().getBooleanExtra("SelectFor", false);
        fastButton=getIntent().getBooleanExtra("fastButton",false);

        myListView = (ListView) findViewById(R.id.list);
        // The loading row is attached before setAdapter, which older ListView versions require for
        // footers.
        footerView = getLayoutInflater().inflate(R.layout.loading_layout, null);
        myListView.addFooterView(footerView);
        // First page loaded synchronously on the UI thread with no filter, while offset is still
        // 0.
        myAdapter = new myAdapter(this, createItems("", sortFieldName), R.layout.list_row_customer);
        myListView.setAdapter(myAdapter);
        myListView.setOnScrollListener(this);
        setList();

        Button refresh = (Button) findViewById(R.id.btnCustomerRefresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline only a toast is shown and no server request is made.
                if (!TransferService.global.getOnline()) {
                    Toast.makeText(CustomersActivity.this, "Cihaz Çevrimdışı", Toast.LENGTH_LONG).show();
                } else {
                    TransferService.databaseadapter.getServerTables(CustomersActivity.this, "LV_FFF_DD_GNTOTCL");
                }
            }
        });

        refresh.getBackground().setColorFilter(Color.parseColor(HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);

        customerBalanceView = true;

        // Balances are shown unless this numerator value contains "HAYIR".
        if (TransferService.databaseadapter.getNumaratorNewValue(81).contains("HAYIR")) {
            customerBalanceView = false;
        }
    }

    /**
     * Uses the same first argument as createItems, so the count and the pages describe the same
     * set of rows.
     */
    int getRecordCount(String likeName) {
        return TransferService.databaseadapter.getClcListLimitCount(TransferService.databaseadapter.CyphCodeSelect(26, HomeActivity.userInfo.userId), likeName);
    }

    /**
     * Reads the offset and page_rows fields rather than parameters, so callers set offset first;
     * with offset 450 the limit string is "450,150".
     */
    ArrayList<ClcardInfo> createItems(String likeName, String sortField) {
        return TransferService.databaseadapter.getClcListLimit(
                TransferService.databaseadapter.CyphCodeSelect(26, HomeActivity.userInfo.userId)
                , likeName
                , String.valueOf(offset) + "," + String.valueOf(page_rows)
                , sortField
        );
    }

    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }


    /**
     * Fires on every scroll callback, so getRecordCount runs its count query each time the last
     * row is visible. totalItemCount includes the footer row, which is no customer.
     */
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last adapter row, footer included, is on screen.
        if (totalItemCount == firstVisibleItem + visibleItemCount) {
            // Footer rows are subtracted before comparing with the count; e.g. 150 customers plus
            // the footer gives 151, so with a count of 150 the footer is hidden, while with a
            // count of 400 another page is loaded.
            if (totalItemCount - myListView.getFooterViewsCount() >= getRecordCount(likeName)) {
                footerView.setVisibility(View.GONE);
                myListView.refreshDrawableState();

            } else {
                addItems();
            }
        }
    }

    private void addItems() {
        // Guards against starting a second page while one is still loading, since onScroll fires
        // repeatedly at the bottom.
        if (myTask == null || myTask.getStatus() != AsyncTask.Status.RUNNING) {
            page++;
            // Recomputed from page on the UI thread before the task reads it, e.g. page 3 gives 450.
            offset = page * page_rows;
            // doInBackground ignores this argument and reads the offset field set just above.
            myTask = new MyAsyncTask(CustomersActivity.this).execute(page);
        }
    }


    /**
     * Holds a row's four text views so a recycled row is rebound without repeated findViewById
     * calls.
     */
    static class ViewHolder {
        TextView code;
        TextView definition;
        TextView addr1;
        TextView bakiye;

    }

    /**
     * getCount and getItem read the itemList reference, and getItemId returns the position itself.
     */
    public class myAdapter<E> extends ArrayAdapter<E> {
        private Context ctx;
        private int layoutId;
        private List<E> itemList;

        public myAdapter(Context ctx, List<E> itemList, int layoutId) {

            super(ctx, layoutId, itemList);
            this.itemList = itemList;
            this.ctx = ctx;
            this.layoutId = layoutId;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public E getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            ViewHolder holder=null;
            // Only a freshly inflated row gets a holder and an icon listener; a recycled row
            // reuses both from its tag.
            if (convertView == null) {
                // Set up the ViewHolder.
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(layoutId, parent, false);
                holder = new ViewHolder();
                holder.code = (TextView) vi.findViewById(R.id.tvCode);
                holder.definition = (TextView) vi.findViewById(R.id.Definition_);
                holder.addr1 = (TextView) vi.findViewById(R.id.Addr1);
                holder.bakiye=(TextView)vi.findViewById(R.id.tvBakiye);
                final ImageView im = (ImageView) vi.findViewById(R.id.ivReportRectan);
                im.setColorFilter(Color.parseColor( HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);
                im.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(fastButton) {
                            registerForContextMenu(myListView);
                            openContextMenu(im);
                        }
                        // Looked up at click time, so a recycled view still reports the row it
                        // currently shows; the menu opened from the icon carries no list position,
                        // so onContextItemSelected relies on this value.
                        listPosition=myListView.getPositionForView(v);
                    }
                });

                if(!fastButton)
                {
                    // INVISIBLE rather than GONE, so the row keeps its layout space.
                    im.setVisibility(View.INVISIBLE);
                }
                vi.setTag(holder);
            }

            else {
                holder = (ViewHolder) vi.getTag();
            }

            // Bind the row data to the holder.
            ClcardInfo c = (ClcardInfo) itemList.get(position);
            holder.code.setText(c.Code);
            holder.definition.setText(c.Definition_);
            holder.addr1.setText(c.Addr1);

            // Rows are never made visible again here; this works because customerBalanceView does
            // not change after onCreate.
            if(!customerBalanceView)
            {
                holder.bakiye.setVisibility(View.INVISIBLE);
            }

            if (!SelectFor) {
                // The balance runs a grouped database query on the UI thread each time a row is
                // bound.
                holder.bakiye.setText("Bakiye :" + new Object() {

                            // Sums DEBIT and CREDIT per TOTTYP for one card; TOTTYP 1 fills
                            // textViewTL, TOTTYP 2 fills textViewUSD, and other types are ignored.
                            String balanceCaption(Integer clcardRef) {
                                String textViewTL = "";
                                String textViewUSD = "";

                                String sorgu = "SELECT TOTTYP, SUM(DEBIT) AS DEBIT, SUM(CREDIT) AS CREDIT FROM GNTOTCL WHERE CARDREF = " + clcardRef +
                                        " GROUP BY TOTTYP";

                                try {
                                    Cursor cursor = TransferService.databaseadapter.rawQuery(sorgu, null);

                                    // Each grouped row fills its own currency, and a currency
                                    // with no row keeps its "0.00" default. With no rows, both
                                    // strings stay empty and the caption is just " ".
                                    if (cursor.moveToFirst()) {
                                        textViewTL = "Ypb 0.00";
                                        textViewUSD = "Rd 0.00";
                                        do {

                                        try {
                                            double DEBIT = 0;
                                            double CREDIT = 0;
                                            int TOTTYP = 0;

                                            // If a column cannot be read, the zero defaults remain
                                            // and neither comparison below fires for that row.
                                            try {
                                                DEBIT = cursor.getDouble(cursor.getColumnIndex("DEBIT"));
                                                CREDIT = cursor.getDouble(cursor.getColumnIndex("CREDIT"));
                                                TOTTYP = cursor.getInt(cursor.getColumnIndex("TOTTYP"));
                                            } catch (Exception ex) {
                                            }


                                            // The sign picks the suffix; e.g. DEBIT 500 and CREDIT
                                            // 200 with TOTTYP 1 gives "Ypb " plus the formatted
                                            // 300 and " (B)". Equal sums leave the "0.00" default.
                                            if (DEBIT > CREDIT) {
                                                if (TOTTYP == 1) {
                                                    textViewTL = "Ypb " + Helper.TlNumberFormat((DEBIT - CREDIT), false) + " (B)";
                                                }

                                                if (TOTTYP == 2) {
                                                    textViewUSD = "Rd " + Helper.TlNumberFormat((DEBIT - CREDIT), false) + " (B)";
                                                }
                                            }

                                            // The mirror case: CREDIT 800 and DEBIT 300 with
                                            // TOTTYP 2 gives "Rd " plus the formatted 500 and "
                                            // (A)".
                                            if (CREDIT > DEBIT) {
                                                if (TOTTYP == 1) {
                                                    textViewTL = "Ypb " + Helper.TlNumberFormat(CREDIT - DEBIT, false) + " (A)";
                                                }

                                                if (TOTTYP == 2) {
                                                    textViewUSD = "Rd " + Helper.TlNumberFormat(CREDIT - DEBIT, false) + " (A)";
                                                }
                                            }

                                        } catch (Exception ex) {
                                            return "";
                                        }

                                        } while (cursor.moveToNext());
                                    }


                                    if (cursor != null) {
                                        cursor.close();
                                    }

                                } catch (Exception ex) {

                                }

                                // Once any row was read, textViewUSD is non-empty, so both parts
                                // are joined by "  /  ".
                                String captionText = textViewTL + (!textViewUSD.isEmpty() ? "  /  " : " ") + textViewUSD;

                                return captionText;
                            }
                        }.balanceCaption(c.logicalref)
                );
            } else {
                // In picker mode the balance is cleared, so recycled rows don't keep an older
                // caption.
                holder.bakiye.setText("");
            }

            return vi;
        }
    }

    public class MyAsyncTask extends AsyncTask<Integer, Void, ArrayList<ClcardInfo>> {
        public MyAsyncTask(CustomersActivity androidAsyncTaskActivity) {
        }

        @Override
        protected ArrayList<ClcardInfo> doInBackground(Integer... integers) {
            try {
                // Each page is delayed by one second; the query then runs on the background thread
                // with the current likeName, sortFieldName and offset.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return createItems(likeName, sortFieldName);
        }


        @Override
        protected void onPostExecute(ArrayList<ClcardInfo> members) {
            // A task cancelled by a search or sort change does not reach here, because AsyncTask
            // calls onCancelled instead of onPostExecute after cancel.
            myAdapter.addAll(members);
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with an empty clcard_definition_ and no clcard_logicalref, so the
        // caller gets no chosen card.
        Intent intent = new Intent();
        intent.putExtra("clcard_definition_", "");
        setResult(Activity.RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }

    public void setList() {
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClcardInfo clcard = (ClcardInfo) parent.getItemAtPosition(position);

                if (!SelectFor) {
                    // A menuId of 0 (the default) or a menu without a table name or trcode opens
                    // the customer detail screen; any other menu starts a fiche for the tapped
                    // card.
                    Integer menuId = getIntent().getIntExtra("menuId", 0);
                    MenuInfo menuInfo = new MenuInfo(menuId);
                    if (menuInfo.getTableName().equals("") || menuInfo.getTrcode().equals(0)) {
                        // Keeps the soft keyboard from the search box hidden when returning to
                        // this screen.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        Intent intent = new Intent(getApplicationContext(), CustomerInfoActivity.class);
                        intent.putExtra("clcard_logicalref", clcard.logicalref);
                        intent.putExtra("clcard_definition_", clcard.Definition_);
                        startActivity(intent);
                    } else {
                        new IconClass().addFiche(CustomersActivity.this, menuId, clcard.logicalref);
                    }
                } else {
                    // Picker result: the caller receives the card's logicalref and Definition_ and
                    // this screen closes.
                    Intent intentMessage = new Intent();
                    intentMessage.putExtra("clcard_logicalref", clcard.logicalref);
                    intentMessage.putExtra("clcard_definition_", clcard.Definition_);
                    setResult(Activity.RESULT_OK, intentMessage);
                    finish();
                }
            }
        });


    }
    /**
     * Lists the menus from IconClass.getAllMenu whose id is one of eight listed values; each item
     * id is the menu id, which onContextItemSelected passes to addFiche.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle("İşlemler");
        Iterable<MenuClass> menuSet = Filter.filter(new IconClass().getAllMenu(), new Predicate<MenuClass>() {
            public boolean apply(MenuClass c)
            {
                return c.getId().equals(21) ||
                        c.getId().equals(22) ||
                        c.getId().equals(19) ||
                        c.getId().equals(20) ||
                        c.getId().equals(17) ||
                        c.getId().equals(35) ||
                        c.getId().equals(29)||
                        c.getId().equals(32);
            }
        });

        for (MenuClass menuClass : menuSet
                ) {
            menu.add(Menu.NONE,menuClass.getId(),Menu.NONE,menuClass.getExplain());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Present only when the menu came from the registered list itself; when opened from the
        // row icon, listPosition was already set by the icon click.
        if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
            listPosition = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        }

        // In picker mode a chosen menu item is consumed without action.
        if(!SelectFor) {
            // listPosition is the row the menu was opened for.
            new IconClass().addFiche(CustomersActivity.this,item.getItemId(), ((ClcardInfo)myAdapter.getItem(listPosition)).logicalref);
        }
        else
        {
            return true;
        }
        return true;

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customers, menu);

        MenuItem menuItem = menu.findItem(R.id.ara);
        MenuItem mSpinnerItem = menu.findItem(R.id.menu_Sort);

        View viewmSpinnerItem = mSpinnerItem.getActionView();
        if (viewmSpinnerItem instanceof Spinner) {
            final Spinner spinner = (Spinner) viewmSpinnerItem;
            String[] tmpArray = {"Açıklama", "Kod"};
            ArrayAdapter ad1 = new ArrayAdapter(this, R.layout.spinner_item, R.id.tvCust, tmpArray);
            spinner.setAdapter(ad1);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A changed order restarts paging from page 0, so every page uses one order.
                    String newSort = parent.getItemAtPosition(position).toString().contains("Kod") ? "CODE" : "DEFINITION_";
                    // The spinner reports its initial selection, "Açıklama" at position 0; that
                    // maps to the current DEFINITION_ and returns here without reloading.
                    if (newSort.equals(sortFieldName))
                        return;
                    sortFieldName = newSort;
                    if (myTask != null)
                        myTask.cancel(true);
                    page = 0;
                    offset = page_rows * page;
                    // Reloads page 0 synchronously with the current filter.
                    myAdapter = new myAdapter(CustomersActivity.this, createItems(likeName, sortFieldName), R.layout.list_row_customer);
                    myListView.setAdapter(myAdapter);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Every keystroke cancels paging, restarts at page 0 and reloads synchronously.
            public boolean onQueryTextChange(String newText) {
                if (myTask != null)
                    myTask.cancel(true);
                page = 0;
                offset = page_rows * page;
                likeName = newText;
                // Made visible again because onScroll may have hidden it at the end of the
                // previous list.
                footerView.setVisibility(View.VISIBLE);
                // The footer is attached only while the search text is empty; onScroll subtracts
                // getFooterViewsCount, so paging still works without it.
                if (myListView.getFooterViewsCount() > 0)
                    myListView.removeFooterView(footerView);
                if (likeName.length() == 0)
                    myListView.addFooterView(footerView);
                myAdapter = new myAdapter(CustomersActivity.this, createItems(likeName, sortFieldName), R.layout.list_row_customer);
                myListView.setAdapter(myAdapter);
                return true;
            }

            // The list is already filtered by onQueryTextChange; submit only closes the keyboard
            // and drops focus.
            public boolean onQueryTextSubmit(String query) {
                if (searchView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    }
                    searchView.clearFocus();
                }
                return true;
            }
        });

        // Returning true lets the search item expand and collapse normally.
        MenuItemCompat.setOnActionExpandListener(menuItem,
                new MenuItemCompat.OnActionExpandListener() {

                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return true;
                    }

                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });

        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			Utils.startActivityAfterCleanup(this, HomeActivity.class);
			break;
		case R.id.ara:
			// The search view handles its own input, so selecting it needs no work here.
			break;

		case R.id.addNewCustomer:
            // Opens the new-customer screen only if the user has right 52; otherwise a message is
            // shown.
            if(!TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code,52,0))
            {
                Utils.makeText(this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
            }
            else {
                startActivity(new Intent(getApplicationContext(), NewClientActivity.class));
            }
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;

	}
    @Override
    protected void onResume() {
        super.onResume();
        // Without a logged-in user code, control returns to HomeActivity instead of showing
        // customers.
        if (HomeActivity.userInfo.Code == null) {
            Utils.startActivityAfterCleanup(this, HomeActivity.class);
        }
    }

}
