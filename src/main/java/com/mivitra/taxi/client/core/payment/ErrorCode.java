/*
 * Translates a numeric code returned by the server for card operations into the Android string
 * resource id of the message to show. There is one static lookup, so a caller passes the code and
 * then turns the returned id into text itself, for example with Context.getString.
 */
package com.mivitra.taxi.client.core.payment;

import com.mivitra.taxi.R;

public class ErrorCode {

    /**
     * Returns a resource id, not text. Codes are matched exactly, and each listed code maps to one
     * message. Two different codes can share a message, as 2004 and 81710 do here. Any code that
     * is not listed, including 0 or a negative value, falls through to the generic process-error
     * message, so callers always get an id they can resolve.
     */
    public static int getErrorAddCard(int restCode) {
        switch (restCode) {
            case 2000:
                return R.string.error_credit_code_2000;
            case 2004:
                return R.string.error_credit_code_81710;
            case 81703:
                return R.string.error_credit_code_81703;
            case 81706:
                return R.string.error_credit_code_81706;
            case 81707:
                return R.string.error_credit_code_81707;
            case 81709:
                return R.string.error_credit_code_81709;
            case 81710:
                return R.string.error_credit_code_81710;
            case 81714:
                return R.string.error_credit_code_81714;
            case 81715:
                return R.string.error_credit_code_81715;
            case 81716:
                return R.string.error_credit_code_81716;
            case 81717:
                return R.string.error_credit_code_81717;
            case 81718:
                return R.string.error_credit_code_81718;
            case 81723:
                return R.string.error_credit_code_81723;
            case 81809:
                return R.string.error_credit_code_81809;
            case 81813:
                return R.string.error_credit_code_81813;
            case 91722:
                return R.string.error_credit_code_91722;
            case 91723:
                return R.string.error_credit_code_91723;
            case 91730:
                return R.string.error_credit_code_91730;
            case 91734:
                return R.string.error_credit_code_91734;
            case 91738:
                return R.string.error_credit_code_91738;
            case 91745:
                return R.string.error_credit_code_91745;
            case 91826:
                return R.string.error_credit_code_91826;
            case 436:
                return R.string.card_error_436;
            case 454:
                return R.string.card_error_454;
            case 455:
                return R.string.card_error_455;
            case 465:
                return R.string.acc_removed;
            case 466:
                return R.string.cancel_pay_express;
            case 415:
                return R.string.error_415;
            case 438:
                return R.string.error_438;
            case 439:
                return R.string.error_439;
            case 441:
                return R.string.error_441;
            case 442:
                return R.string.error_442;
            case 443:
                return R.string.error_443;
            case 445:
                return R.string.error_445;
            case 446:
                return R.string.error_446;
            case 447:
                return R.string.error_447;

            case 448:
                return R.string.card_error_448;
            // Fallback for every code not listed above, so a code this switch does not know still
            // produces a readable message instead of an exception.
            default:
                return R.string.error_process;
        }
    }
}
