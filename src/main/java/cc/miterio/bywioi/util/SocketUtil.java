/*
 * Maps a numeric socket type and a numeric state to drawable resource IDs for socket icons. The
 * three getPicIdByOperatetype overloads are separate lookups that share one type rule: type n in
 * 0..11 selects the drawable family numbered n+1, and any type outside that range falls back to
 * the family used for type 0. The two state-aware overloads choose between the _off, _on and
 * _offline variants of a family. The three-argument form also uses the selected flag to choose
 * between the plain names and the s-suffixed names. No state is kept, so every call is an
 * independent lookup into R.drawable.
 */
package cc.miterio.bywioi.util;

import cc.miterio.bywioi.R;

/**
 * Holds only static lookup methods; nothing is stored between calls, so calling order does not
 * matter and concurrent calls cannot affect each other.
 */
public class SocketUtil {

    /**
     * 获取相应的插座图标
     * @param operateType 插座的类型
     * @return 相应插座的资源ID
     */
    public static int getPicIdByOperatetype(int operateType, int status, boolean isSelected) {
        // Declared without an initializer, so Java's definite-assignment check requires every path
        // below to set it. Each inner switch has a default and each if chain ends in a plain else,
        // and that is what lets the final return compile; removing either would be a compile
        // error.
        int picId;
        // A true flag selects the plain names (socket_N_off/on/offline) and a false flag selects
        // the s-suffixed names (socket_Ns_...). The false branch is the same table the
        // two-argument overload uses. Example: type 3 with status 1 gives socket_4_on when
        // selected and socket_4s_on when not.
        if(isSelected){
            // Type 1 maps to family 2. For every type from 0 through 11 the drawable number is the
            // type plus one, so the branches are offset by one from the names they return.
            if (operateType == 1) {
                // Status 0 picks the _off drawable, 1 picks _on and 2 picks _offline. The same
                // three-way mapping is repeated in every type block of both state-aware overloads,
                // so a change to it must be made in each block.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_2_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_2_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_2_offline;

                        break;
                    // Any status other than 0, 1 or 2, including negative values, gets the same
                    // drawable as status 2. For example, status 7 or -1 returns socket_2_offline.
                    default:
                        picId = R.drawable.socket_2_offline;
                        break;
                }
            } else if (operateType == 2) {
                // Type 2 gives family 3. For example, status 0 returns socket_3_off.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_3_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_3_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_3_offline;
                        break;
                    // Any status outside 0..2 falls back to socket_3_offline, matching case 2.
                    default:
                        picId = R.drawable.socket_3_offline;
                        break;
                }
            } else if (operateType == 3) {
                // Type 3 gives family 4. For example, status 1 returns socket_4_on.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_4_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_4_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_4_offline;
                        break;
                    default:
                        picId = R.drawable.socket_4_offline;
                        break;
                }

            } else if (operateType == 4) {
                // Type 4 gives family 5. For example, status 2 returns socket_5_offline.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_5_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_5_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_5_offline;
                        break;
                    default:
                        picId = R.drawable.socket_5_offline;
                        break;
                }
            } else if (operateType == 5) {
                // Type 5 gives family 6. For example, status 0 returns socket_6_off.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_6_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_6_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_6_offline;
                        break;
                    default:
                        picId = R.drawable.socket_6_offline;
                        break;
                }
            } else if (operateType == 6) {
                // Type 6 gives family 7. For example, status 1 returns socket_7_on.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_7_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_7_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_7_offline;
                        break;
                    default:
                        picId = R.drawable.socket_7_offline;
                        break;
                }
            } else if (operateType == 7) {
                // Type 7 gives family 8. For example, status 2 returns socket_8_offline.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_8_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_8_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_8_offline;
                        break;
                    default:
                        picId = R.drawable.socket_8_offline;
                        break;
                }
            } else if (operateType == 8) {
                // Type 8 gives family 9. For example, status 0 returns socket_9_off.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_9_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_9_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_9_offline;
                        break;
                    default:
                        picId = R.drawable.socket_9_offline;
                        break;
                }
            } else if (operateType == 9) {
                // Type 9 gives family 10, which is the first two-digit name. For example, status 1
                // returns socket_10_on.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_10_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_10_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_10_offline;
                        break;
                    default:
                        picId = R.drawable.socket_10_offline;
                        break;
                }
            } else if (operateType == 10) {
                // Type 10 gives family 11. For example, status 5 falls through to the default and
                // returns socket_11_offline.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_11_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_11_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_11_offline;
                        break;
                    default:
                        picId = R.drawable.socket_11_offline;
                        break;
                }
            } else if (operateType == 11) {
                // Type 11 is the highest type with its own family, number 12. Anything above 11
                // drops to the final else, not to this block.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_12_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_12_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_12_offline;
                        break;
                    default:
                        picId = R.drawable.socket_12_offline;
                        break;
                }
            } else if (operateType == 0) {
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_1_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_1_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_1_offline;
                        break;
                    default:
                        picId = R.drawable.socket_1_offline;
                        break;
                }
            } else {
                // Reached for any type outside 0..11, such as -1 or 12. It reuses the family-1
                // drawables of type 0, so an unknown type is drawn like type 0 rather than causing
                // an error. For example, type 12 with status 1 gives socket_1_on.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_1_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_1_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_1_offline;
                        break;
                    default:
                        picId = R.drawable.socket_1_offline;
                        break;
                }
            }

        }else {
            // The unselected path follows the same type-to-family and status rules as the selected
            // path but returns s-suffixed names. For example, type 1 with status 0 gives
            // socket_2s_off.
            if (operateType == 1) {
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_2s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_2s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_2s_offline;

                        break;
                    // A status outside 0..2 gives socket_2s_offline, the same as status 2.
                    default:
                        picId = R.drawable.socket_2s_offline;
                        break;
                }
            } else if (operateType == 2) {
                // Type 2 gives socket_3s_off, socket_3s_on or socket_3s_offline.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_3s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_3s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_3s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_3s_offline;
                        break;
                }
            } else if (operateType == 3) {
                // Type 3 gives family 4s. For example, status 2 returns socket_4s_offline.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_4s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_4s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_4s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_4s_offline;
                        break;
                }

            } else if (operateType == 4) {
                // Type 4 gives family 5s. For example, status 1 returns socket_5s_on.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_5s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_5s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_5s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_5s_offline;
                        break;
                }
            } else if (operateType == 5) {
                // Type 5 gives family 6s. For example, status 0 returns socket_6s_off.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_6s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_6s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_6s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_6s_offline;
                        break;
                }
            } else if (operateType == 6) {
                // Type 6 gives family 7s.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_7s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_7s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_7s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_7s_offline;
                        break;
                }
            } else if (operateType == 7) {
                // Type 7 gives family 8s.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_8s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_8s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_8s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_8s_offline;
                        break;
                }
            } else if (operateType == 8) {
                // Type 8 gives family 9s.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_9s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_9s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_9s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_9s_offline;
                        break;
                }
            } else if (operateType == 9) {
                // Type 9 gives family 10s. For example, status 1 returns socket_10s_on.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_10s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_10s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_10s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_10s_offline;
                        break;
                }
            } else if (operateType == 10) {
                // Type 10 gives family 11s.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_11s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_11s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_11s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_11s_offline;
                        break;
                }
            } else if (operateType == 11) {
                // Type 11 gives family 12s, the last family in the table.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_12s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_12s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_12s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_12s_offline;
                        break;
                }
            } else if (operateType == 0) {
                // Type 0 gives family 1s, the same drawables the final else below returns for
                // unknown types.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_1s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_1s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_1s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_1s_offline;
                        break;
                }
            } else {
                // The fallback for any type outside 0..11 on the unselected path. For example,
                // type 20 with status 0 gives socket_1s_off.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_1s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_1s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_1s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_1s_offline;
                        break;
                }
            }
        }

        // The value is an R.drawable resource ID fixed at build time. Nothing is loaded or decoded
        // here; callers receive only the int.
        return picId;
    }



    /**
     * Returns exactly what the three-argument form returns with isSelected false, so the result is
     * always an s-suffixed drawable. For example, type 9 with status 1 gives socket_10s_on. It
     * keeps its own copy of the table, so edits to the other overload do not carry over to this
     * one.
     */
    public static int getPicIdByOperatetype(int operateType,int status) {
        // The same definite-assignment rule applies here: the default cases and the final else are
        // what guarantee picId is set before the return.
        int picId;
            if (operateType == 1) {
                // Status 0 gives _off, 1 gives _on and 2 gives _offline, as in the other
                // state-aware overload.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_2s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_2s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_2s_offline;

                        break;
                    // An unlisted status such as 3 is treated as status 2 and returns
                    // socket_2s_offline.
                    default:
                        picId = R.drawable.socket_2s_offline;
                        break;
                }
            } else if (operateType == 2) {
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_3s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_3s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_3s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_3s_offline;
                        break;
                }
            } else if (operateType == 3) {
                // Type 3 gives family 4s.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_4s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_4s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_4s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_4s_offline;
                        break;
                }

            } else if (operateType == 4) {
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_5s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_5s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_5s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_5s_offline;
                        break;
                }
            } else if (operateType == 5) {
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_6s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_6s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_6s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_6s_offline;
                        break;
                }
            } else if (operateType == 6) {
                // Type 6 gives family 7s. For example, status 2 returns socket_7s_offline.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_7s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_7s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_7s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_7s_offline;
                        break;
                }
            } else if (operateType == 7) {
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_8s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_8s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_8s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_8s_offline;
                        break;
                }
            } else if (operateType == 8) {
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_9s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_9s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_9s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_9s_offline;
                        break;
                }
            } else if (operateType == 9) {
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_10s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_10s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_10s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_10s_offline;
                        break;
                }
            } else if (operateType == 10) {
                // Type 10 gives family 11s.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_11s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_11s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_11s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_11s_offline;
                        break;
                }
            } else if (operateType == 11) {
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_12s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_12s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_12s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_12s_offline;
                        break;
                }
            } else if (operateType == 0) {
                // Type 0 gives family 1s.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_1s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_1s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_1s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_1s_offline;
                        break;
                }
            } else {
                // Any type outside 0..11 is drawn with the type-0 family. For example, type -3
                // with status 1 gives socket_1s_on.
                switch (status) {
                    case 0:
                        picId = R.drawable.socket_1s_off;
                        break;
                    case 1:
                        picId = R.drawable.socket_1s_on;
                        break;
                    case 2:
                        picId = R.drawable.socket_1s_offline;
                        break;
                    default:
                        picId = R.drawable.socket_1s_offline;
                        break;
                }
            }
        // Returns the resource ID chosen by the branches above; every path through them assigns
        // picId.
        return picId;
    }



    /**
     * Ignores status and selection and returns only the socket_set_iconN drawable, where N is the
     * type plus one for types 0..11. For example, type 0 gives socket_set_icon1 and type 11 gives
     * socket_set_icon12.
     */
    public static int getPicIdByOperatetype(int operateType){
        int picId;
        // picId has no initializer, so each branch of this chain must assign it.
        if (operateType == 1) {
            picId = R.drawable.socket_set_icon2;
        } else if (operateType == 2) {
            picId = R.drawable.socket_set_icon3;
        } else if (operateType == 3) {
            picId = R.drawable.socket_set_icon4;
        } else if (operateType == 4) {
            picId = R.drawable.socket_set_icon5;
        } else if (operateType == 5) {
            picId = R.drawable.socket_set_icon6;
        } else if (operateType == 6) {
            picId = R.drawable.socket_set_icon7;
        } else if (operateType == 7) {
            picId = R.drawable.socket_set_icon8;
        } else if (operateType == 8) {
            picId = R.drawable.socket_set_icon9;
        } else if (operateType == 9) {
            // Type 9 gives socket_set_icon10, keeping the plus-one offset into two-digit names.
            picId = R.drawable.socket_set_icon10;
        } else if (operateType == 10) {
            picId = R.drawable.socket_set_icon11;
        } else if (operateType == 11) {
            picId = R.drawable.socket_set_icon12;
        } else if (operateType == 0) {
            // Type 0 maps to socket_set_icon1.
            picId = R.drawable.socket_set_icon1;
        } else {
            // The fallback for any type outside 0..11 is the same icon as type 0. For example,
            // type 15 gives socket_set_icon1.
            picId = R.drawable.socket_set_icon1;
        }
        // Returns a drawable resource ID only; no drawable is loaded here.
        return picId;
    }

}
