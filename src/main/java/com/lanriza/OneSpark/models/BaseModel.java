/*
 * Empty supertype through which every subclass becomes Java-serializable.
 */
package com.lanriza.OneSpark.models;

import java.io.Serializable;

public class BaseModel implements Serializable{
}
