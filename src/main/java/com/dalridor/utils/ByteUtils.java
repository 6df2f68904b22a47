package com.dalridor.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ByteUtils {
	/**
	 * 把文件读入二进制的方法
	 * @param filePath 文件路径
	 * @return 字节数组
	 * @throws FileNotFoundException
	 */
	public static byte[] fileToByte(String filePath) throws FileNotFoundException{
		File f = new File(filePath);
		return fileToByte(f);
	}
	/**
	 * 把文件读入二进制的方法
	 * @param file 欲读入的文件
	 * @return 字节数组
	 * @throws FileNotFoundException
	 */
	public static byte[] fileToByte(File file) throws FileNotFoundException{
		// A missing file raises FileNotFoundException before any stream is opened.
		if(!file.exists()){		//判断文件是否存在
            throw new FileNotFoundException();	//不存在抛出异常
        }
		byte[] b = inputStreamToByte(new FileInputStream(file));	//调用下面的转换方法
		return b;
	}
	
	/**
	 * Reads one byte per call until -1. If a read throws, this returns null rather than a partial
	 * array.
	 */
	public static byte[] inputStreamToByte(InputStream is){
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();		//创建一个Byte数组输出流,这个类实现了一个输出流，其中的数据被写入一个 byte 数组
		int ch;
		byte[] imgdata = null;
		try {
			while ((ch = is.read()) != -1) {	//读入并循环判断是否读完
				bytestream.write(ch);	//将指定的字节写入此 byte 数组输出流
			}
			imgdata = bytestream.toByteArray();	//使用 toByteArray() 创建包含相应数据的数组
			bytestream.close();					//关闭byte数组输出流
		} catch (IOException e) {				//捕获IO异常
			e.printStackTrace();				//打印异常信息
		}
		return imgdata;
	}
	
}
