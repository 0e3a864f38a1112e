/*
 * Empty base class with no fields or methods of its own.
 */
package com.pelrelin.app.model;

public class BaseModel {

}
