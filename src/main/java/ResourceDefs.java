/**
 * Byte sizes and offsets of garment images packed back to back in two resource packages. The first
 * package holds a plain image and a _gr image for each garment; the second holds one _w image for
 * each garment. Each offset is the previous offset plus the previous size, so changing any size
 * shifts every later offset.
 */
public interface ResourceDefs
{
	//{ package1
	int a_resource_file_size = 16155;

	// shoe
	int sz_shoe = 760;
	int sz_shoe_gr = 829;
	int off_shoe = 0;
	int off_shoe_gr = sz_shoe;

	// top
	int sz_sweater = 843;
	int sz_sweater_gr = 847;
	/**
	 * For example, 0 + 760 + 829 = 1589, and off_sweater_gr is then 1589 + 843 = 2432.
	 */
	int off_sweater = off_shoe_gr + sz_shoe_gr;
	int off_sweater_gr = off_sweater + sz_sweater;

	// suit
	int sz_suit = 869;
	int sz_suit_gr = 992;
	int off_suit = off_sweater_gr + sz_sweater_gr;
	int off_suit_gr = off_suit + sz_suit;

	// coat
	int sz_coat = 915;
	int sz_coat_gr = 896;
	int off_coat = off_suit_gr + sz_suit_gr;
	int off_coat_gr = off_coat + sz_coat;

	// trouser
	int sz_trouser = 830;
	int sz_trouser_gr = 886;
	int off_trouser = off_coat_gr + sz_coat_gr;
	int off_trouser_gr = off_trouser + sz_trouser;

	// shirt
	int sz_shirt = 922;
	int sz_shirt_gr = 1000;
	int off_shirt = off_trouser_gr + sz_trouser_gr;
	int off_shirt_gr = off_shirt + sz_shirt;

	// bra
	int sz_bra = 860;
	int sz_bra_gr = 984;
	int off_bra = off_shirt_gr + sz_shirt_gr;
	int off_bra_gr = off_bra + sz_bra;

	// dress
	int sz_dress = 772;
	int sz_dress_gr = 816;
	int off_dress = off_bra_gr + sz_bra_gr;
	int off_dress_gr = off_dress + sz_dress;

	// skirt, end of resource data
	int sz_skirt = 1035;
	int sz_skirt_gr = 1099;
	int off_skirt = off_dress_gr + sz_dress_gr;
	int off_skirt_gr = off_skirt + sz_skirt;
	//}
	//{ package2
	int b_resource_file_size = 9939;

	// shoe
	int sz_shoe_w = 941;
	int off_shoe_w = 0;

	// sweater
	int sz_sweater_w = 1137;
	/**
	 * Equal to off_shoe_w + sz_shoe_w, since off_shoe_w is 0.
	 */
	int off_sweater_w = sz_shoe_w;

	// suit
	int sz_suit_w = 1075;
	int off_suit_w = off_sweater_w + sz_sweater_w;

	// coat
	int sz_coat_w = 1279;
	int off_coat_w = off_suit_w + sz_suit_w;

	// trouser
	int sz_trouser_w = 1113;
	int off_trouser_w = off_coat_w + sz_coat_w;

	// shirt
	int sz_shirt_w = 1335;
	int off_shirt_w = off_trouser_w + sz_trouser_w;

	// bra
	int sz_bra_w = 1010;
	int off_bra_w = off_shirt_w + sz_shirt_w;

	// dress
	int sz_dress_w = 885;
	int off_dress_w = off_bra_w + sz_bra_w;

	// skirt
	int sz_skirt_w = 1164;
	int off_skirt_w = off_dress_w + sz_dress_w;
	//}
}
