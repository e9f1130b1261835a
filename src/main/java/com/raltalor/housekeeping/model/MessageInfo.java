/*
 * Serializable message record with public fields filled directly: text fields, integer type and
 * status codes, and a long sendTime.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

public class MessageInfo implements Serializable {
    private static final long serialVersionUID = 622452462272939951L;
    public int id ;
    public String title ;
    public String args ;
    public String content ;
    public int type ;
    public int createType ;
    public int status ;
    public long sendTime ;


}
