package com.yunos.tv.edu.dao.mtop;

import java.io.Serializable;

/**
 * Marks a data object decoded from a server reply.
 */
public interface IMTopDataObject extends Serializable {
}
