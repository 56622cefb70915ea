package com.adventnet.me.opmanager.service.tpiservice.model;

import java.util.ArrayList;

/**
 * The list that join and criteria models are handed to DBHandler in.
 */
public class TPIModelList<T> extends ArrayList<T> {
}
