/**
 * Shared constants that the canvas, item, timer task and other classes implement so they can use
 * the names unqualified. They cover timing, field limits, key indices, screen states, size-book
 * flags, garment conversion and image indices, command ids, resource package ids and font ids.
 * Because it extends ResourceDefs, implementers also see the packed image sizes and offsets.
 */
public interface GlobalDefs extends ResourceDefs
{
	//{ timing defs
	int TICKS_PER_SECOND = 16;
	/**
	 * 1000 / 16 is 62.5 ms, rounded up here, so 16 ticks span 1008 ms. SzTask advances its clock
	 * by this amount for each tick.
	 */
	int MILLIS_PER_TICK = 63;
	//}
	//{ Misc....
	
	int MIN_SIZE_FIELD_CHARS = 8;
	int MIN_NAME_FIELD_CHARS = 16;
	int MAX_SIZE_BOOK_ENTRIES = 20;
	int MAX_SMS_MESSAGE_CHARS = 456;
	int RESOURCE_READ_CHUNK = 1024;
	//}
	//{ key index defs
	byte Button_0 = 0;
	byte Button_1 = 1;
	byte Button_2 = 2;
	byte Button_3 = 3;
	byte Button_4 = 4;
	byte Button_5 = 5;
	byte Button_6 = 6;
	byte Button_7 = 7;
	byte Button_8 = 8;
	byte Button_9 = 9;
	byte Button_Star = 10;
	byte Button_Hash = 11;

	byte Button_LeftSoftkey = 12;
	byte Button_RightSoftkey = 13;
	/**
	 * Length of the button arrays, one past the highest index.
	 */
	byte Button_Total = 14;
	//}

	//{ game state defs
	byte GS_IntroSplash = 0;
	byte GS_Main_Menu = 1;
	byte GS_Showing_Conversion = 2;
	byte GS_Entering_Size = 3;
	byte GS_Confirm_Size = 4;
	byte GS_Confirm_Country = 5;
	byte GS_Options_Menu = 6;
	byte GS_Size_Book = 7;
	byte GS_Size_Book_Add_Name = 8;
	byte GS_Size_Book_Add_Gender = 9;
	byte GS_Size_Book_Edit = 10;
	byte GS_Size_Book_Erase_Name = 11;
	byte GS_Select_My_Gender = 12;
	byte GS_Size_Book_View = 13;
	byte GS_Save_Conversion = 14;
	byte GS_Size_Book_Details = 15;
	byte GS_Edit_SMS_Message = 16;
	byte GS_Edit_SMS_Number = 17;
	byte GS_Bookmarks = 18;
	byte GS_Instructions = 19;
	byte GS_Story_List = 20;
	byte GS_Story = 21;
	//}

	//{ gender flag defs
	int SBF_Female = 1;
	int SBF_Male = 0x80000000;
	int SBF_Mysize = 0x40000000;
	//}

	//{ conversion defs
	byte Convert_None = -1;
	byte Convert_Shoe = 0;
	byte Convert_Top = 1;
	byte Convert_Suit = 2;
	byte Convert_Coat = 3;
	byte Convert_Trouser = 4;
	byte Convert_Shirt = 5;
	byte Convert_Bra = 6;
	byte Convert_Dress = 7;
	byte Convert_Skirt = 8;
	byte Num_Conversions = 9;
	/**
	 * Has the value 9, one past Convert_Skirt, which is the last conversion index.
	 */
	byte Size_Book_Flags = Num_Conversions;
	//}

	//{ image defs
	byte Image_Shoe = Convert_Shoe;
	byte Image_Sweater = Convert_Top;
	byte Image_Suit = Convert_Suit;
	byte Image_Coat = Convert_Coat;
	byte Image_Trouser = Convert_Trouser;
	byte Image_Shirt = Convert_Shirt;
	byte Image_Bra = Convert_Bra;
	byte Image_Dress = Convert_Dress;
	byte Image_Skirt = Convert_Skirt;
	//}

	//{ image type defs
	byte Image_Type_Icon = 0;
	byte Image_Type_Selected = 1;
	byte Image_Type_Wide = 2;
	//}

	//{  size compare defs
	int Match_Country = 0;
	int Match_Size = 1;
	//}

	//{ size conversion defs
	int Size_Name = 0;
	int Size_Short_Name = 1;
	int Size_Gender = 2;
	int Size_Extra_Entries = 3;
	//}

	//{ Command defs
	int Cmd_Back = 0;
	int Cmd_Ok = 1;
	int Cmd_Exit = 2;
	int Cmd_Next = 3;
	int Cmd_Select = 4;
	int Cmd_Convert = 5;
	/**
	 * Value 6 is not used. Num_Commands is one past the highest id, 18.
	 */
	int Cmd_View = 7;
	int Cmd_Edit = 8;
	int Cmd_Add = 9;
	int Cmd_Erase = 10;
	int Cmd_Cancel = 11;
	int Cmd_Details = 12;
	int Cmd_Save = 13;
	int Cmd_Send = 14;
	int Cmd_Size_Book = 15;
	int Cmd_Bookmarks = 16;
	int Cmd_Stories = 17;
	int Cmd_Instructions = 18;
	int Num_Commands = 19;
	//}

	//{ resource defs
	byte res_none = -1;
	byte res_main = 0;
	byte res_wide = 1;
	//}

	//{ font defs
	byte Font_Small = 0;
	byte Font_Medium = 1;
	byte Font_Large = 2;
	//}
}
