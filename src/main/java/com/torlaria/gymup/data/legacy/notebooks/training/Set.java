package com.torlaria.gymup.data.legacy.notebooks.training; public class Set {}
