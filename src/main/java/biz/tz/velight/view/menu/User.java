package biz.tz.velight.view.menu;

public class User{
    public String name;
    /**
     * A byte, so scores range from -128 to 127.
     */
    public byte score;
    
    /** Creates a new instance of User */
    public User() {
    }
    
    public User(String n, byte s){
        name = n;
        score = s;
    }
}
