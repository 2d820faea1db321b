package com.obnedor.timebox;

/** A task that a person can do during the day. */
public class Task extends ActivityDescriptor{

    public static final String DEFAULT_KEY = "Not specified";
    public static final String DEFAULT_NN = "Not specified";

    public static final Task defaultTask = new Task(DEFAULT_KEY, DEFAULT_NN, true, true, "Standard default tasks, when tasks are not being assigned.");

    /** No-arg constructor. */
    public Task(){}

    public Task(String key, boolean active){
        super(key, active);
    }

    public Task(String key, boolean active, boolean locked){
        super(key, active, locked);
    }

    public Task(String key, String nn, boolean active){
        super(key, nn, active);
    }

    public Task(String key, boolean active, boolean locked, String desc){
        super(key, active, locked, desc);
    }

    public Task(String key, String nn, boolean active, String desc){
        super(key, nn, active, desc);
    }

    public Task(String key, String nn, boolean active, boolean locked, String desc){
        super(key, nn, active, desc);this.setLocked(locked);
    }

    /** Returns true if o is equal to this object.  To be equal,
      * both objects must be of the same exact class,
      * and the same exact parameters must be equal, for all parameters. */
    public boolean equals(Object o){
        boolean retVal = false;
        if(o == null)return retVal;
        if(o.getClass().toString().endsWith(".Task")){
            Task t = (Task)o;
            if(t.getKey().equals(this.getKey()) &&
            t.getNickName().equals(this.getNickName()) &&
            t.getDescription().equals(this.getDescription()) &&
            t.isActive() == this.isActive() &&
            t.isLocked() == this.isLocked() &&
                t.getType() == this.getType()){
                retVal = true;
            }
        }
        return retVal;
    }

    /** Usual hashcode implementation */
    public int hashCode(){
        int result = 11;
        result = 12 * result + key.hashCode();
        result = 12 * result + nickName.hashCode();
        result = 12 * result + description.hashCode();
        if(active)result = 12 * result + 1;
        return result;
    }

    public int getType(){
        return 1;
    }
}
