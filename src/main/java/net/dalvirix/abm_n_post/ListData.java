/*
 * Plain holder for one list entry whose public fields are read and written directly, with
 * accessors for name only.
 */
package net.dalvirix.abm_n_post;

public class ListData {
    public String name;
    public String hp;
    public int chul_b;
    public String  in_t;
    public String out_t;
    public  String kindex;
    public boolean chk;
    public  void setName(String data)
    { name=data;    }
    public String getName(){return name;}
}
