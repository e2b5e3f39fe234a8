/*
 * Nests a status, then a result holding its own Commodities list and Summary. Both are inner
 * classes here, not the shoppingBean types of the same names.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupMenberCountBean  implements Serializable{
    public int status;
    public GroupCountResult result;
    public class GroupCountResult  implements Serializable{
        public ArrayList<Commodities> commodities;
        public Summary summary;
        public class Commodities    implements Serializable{
            public String comid;
            public String pic;
            public int count;
            public long endtime;
            /**
             * Unlike the top-level Commodities, deploytime here is a long, not a string.
             */
            public long deploytime;
        }
        public class Summary    implements Serializable{
            public int histtopic;
            public int histcount;
            public int groupactive;
        }

    }
}
