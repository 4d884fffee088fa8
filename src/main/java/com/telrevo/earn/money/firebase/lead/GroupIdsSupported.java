/*
 * Has no fields, so each parsed group_ids_supported element keeps no data.
 */
package com.telrevo.earn.money.firebase.lead;

public class GroupIdsSupported{ 
}
