/*
 * Reads and replaces the stored city and payment rows through DBManager. On the way in, CursorUtil
 * turns model objects into ContentValues; on the way out, it turns cursors back into City or
 * PayMent objects. Each write deletes the whole table before inserting, so after a successful
 * write the table holds just that list's rows; the getters only read. Every call fetches the
 * DBManager for the given Context again instead of keeping one.
 */
package com.raltalor.housekeeping.db;

import android.content.Context;

import com.raltalor.housekeeping.db.DataBaseUtil.CityTable;
import com.raltalor.housekeeping.db.DataBaseUtil.PaymentTable;
import com.raltalor.housekeeping.model.City;
import com.raltalor.housekeeping.model.PayMent;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.CursorUtil;

import java.util.List;

public class O2ODBUtils {
    /**
     * True once the city table holds at least one row, for example after addCity with a non-empty
     * list.
     */
    public static boolean hasCity(Context context) {
        return DBManager.getDBManager(context).count(CityTable.TABLENAME) > 0;
    }

    public static void addCity(Context context, List<City> list) {
        // An empty list also skips the delete, so the existing cities stay in place instead of
        // being wiped.
        if (!ArraysUtils.isEmpty(list)) {
            DBManager.getDBManager(context).delete(CityTable.TABLENAME);
            for (City city : list) {
                DBManager.getDBManager(context).insert(CityTable.TABLENAME, CursorUtil.getCursorUtil().getContentValues(city));
            }
        }
    }

    public static City getCityById(Context context, int id) {
        // The selection "id=?" is bound to the id as text, so id 7 gives the argument "7";
        // CursorUtil turns the matching cursor into a single City.
        return CursorUtil.getCursorUtil().convert(City.class, DBManager.getDBManager(context).query(CityTable.TABLENAME, CityTable.id + "=?", String.valueOf(id)));
    }

    public static City getDefaultCity(Context context) {
        // The default city is the row whose isDefault column holds 1.
        return CursorUtil.getCursorUtil().convert(City.class, DBManager.getDBManager(context).query(CityTable.TABLENAME, "isDefault=?", "1"));
    }

    public static City getCityByName(Context context, String cityName) {
        return CursorUtil.getCursorUtil().convert(City.class, DBManager.getDBManager(context).query(CityTable.TABLENAME, "name=?", cityName));
    }

    public static List<City> getCitys(Context context) {
        return CursorUtil.getCursorUtil().converts(City.class, DBManager.getDBManager(context).queryAll(CityTable.TABLENAME));
    }


    public static void addPayment(Context context, List<PayMent> list) {
        // Same replace-all rule as addCity: a non-empty list deletes every payment row first, and
        // an empty one changes nothing.
        if (!ArraysUtils.isEmpty(list)) {
            DBManager.getDBManager(context).delete(PaymentTable.TABLENAME);
            for (PayMent pay : list) {
                DBManager.getDBManager(context).insert(PaymentTable.TABLENAME, CursorUtil.getCursorUtil().getContentValues(pay));
            }
        }
    }

    public static PayMent getPaymentById(Context context, int id) {
        return CursorUtil.getCursorUtil().convert(PayMent.class, DBManager.getDBManager(context).query(PaymentTable.TABLENAME, PaymentTable.id + "=?", String.valueOf(id)));
    }

    public static List<PayMent> getPayments(Context context) {
        return CursorUtil.getCursorUtil().converts(PayMent.class, DBManager.getDBManager(context).queryAll(PaymentTable.TABLENAME));
    }

}
