package com.evrono.commerce.Datatable;

/**
 * The data tables' rows are filtered the same way as the app's other lists.
 */
public class Filter extends com.evrono.commerce.Class.Filter {
}
