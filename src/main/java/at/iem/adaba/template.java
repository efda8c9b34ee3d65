package at.iem.adaba;

/** 
 * basic template
 */
class template {

}
