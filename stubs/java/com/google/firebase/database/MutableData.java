// Stand-in for Firebase Realtime Database's com.google.firebase.database.MutableData: the value a
// transaction reads and replaces.
package com.google.firebase.database;

public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        return Mapper.fromTree(value, valueType);
    }

    public void setValue(Object value) {
        this.value = Mapper.toTree(value);
    }
}
