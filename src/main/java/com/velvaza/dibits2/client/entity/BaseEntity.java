/*
 * Empty abstract base that makes its subclasses Serializable.
 */
package com.velvaza.dibits2.client.entity;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {

}
