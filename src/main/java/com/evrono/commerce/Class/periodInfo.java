/*
 * Holds a date range; both ends are null until a caller assigns them.
 */
package com.evrono.commerce.Class;

import java.util.Date;

public class periodInfo  {
    public Date begDate;
    public Date endDate;
}
