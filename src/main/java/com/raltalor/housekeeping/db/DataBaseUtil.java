/*
 * Holds the table names, id column names and CREATE/DROP statements for the city and payment
 * tables, built once from a shared CursorUtil when the interface is first initialized.
 */
package com.raltalor.housekeeping.db;

import com.raltalor.housekeeping.model.City;
import com.raltalor.housekeeping.model.PayMent;
import com.zongyou.library.util.CursorUtil;

public interface DataBaseUtil {
    CursorUtil cursorUtil = CursorUtil.getCursorUtil();

    interface CityTable {
        String TABLENAME = "city";
        String id = "id";
        String CREATESQL = cursorUtil.getSQLCreate(TABLENAME, City.class);
        /**
         * Yields "DROP TABLE IF EXISTS city", so dropping a table that does not exist is not an
         * error.
         */
        String DROPSQL = new StringBuffer("DROP TABLE IF EXISTS ").append(TABLENAME).toString();
    }

    interface PaymentTable {
        String TABLENAME = "payment";
        String id = "id";
        String CREATESQL = cursorUtil.getSQLCreate(TABLENAME, PayMent.class);
        String DROPSQL = new StringBuffer("DROP TABLE IF EXISTS ").append(TABLENAME).toString();
    }
}
