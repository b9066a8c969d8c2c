/*
 * Six package-private strings and no methods; only same-package code reads them.
 */
package israel14.androidradio.models;

public class LoginQrResponse {
   String errorcode;
   String sid;
   String dName;
   String os;
   String type;
   String code;
}
