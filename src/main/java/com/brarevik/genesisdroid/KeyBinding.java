package com.brarevik.genesisdroid;

/**
 * A simple class to hold information about each key
 * in the menu.
 */
class KeyBinding
{
    boolean adjusting;
    int key;
    String name;

    @Override
    public String toString()
    {
        // For name "A" and key 29 this gives "Key: A | Code: 29".
        return "Key: " + name + " | Code: " + key;
    }
}
